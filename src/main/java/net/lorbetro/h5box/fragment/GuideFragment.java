/*
 * Shows one page of the guide, chosen by the "index" argument. The layout is inflated once and
 * reused, and onActivityCreated then picks the picture and icon for that page. Only the third page
 * shows the button, whose GuideNextClickListener leaves the guide.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import net.lorbetro.h5box.R;

public class GuideFragment extends BaseFragment {
	private ImageView guideImage;
	private ImageView guideIcon;
	private Button nextButton;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once per fragment instance. On later calls it is detached from its old
		// parent first, because a view attached to one parent cannot be added to another.
		if ( rootView == null ) {
			rootView = inflater.inflate( R.layout.fragment_guide, container,
					false );
			guideImage = (ImageView) rootView
					.findViewById( R.id.imageview_guide );
			nextButton = (Button) rootView.findViewById( R.id.button_next );
			guideIcon = (ImageView) rootView.findViewById( R.id.imageview_guide1 );
			helper.scaleText( nextButton );
			nextButton.setText( "马上体验" );
			nextButton.setOnClickListener( new GuideNextClickListener( this ));
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent( );
			if ( parent != null ) {
				parent.removeView( rootView );
			}
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle bundle = getArguments( );
		if ( bundle != null ) {
			// Index 1 picks the second images, and 2 picks the third images and makes the button
			// visible. Index 0, a missing key or any other value picks the first images.
			switch ( bundle.getInt( "index", 0 ) ) {
			case 1:
				guideImage.setImageResource( R.drawable.img_guide2 );
				guideIcon.setImageResource( R.drawable.ic_guide2 );
				break;
			case 2:
				nextButton.setVisibility( View.VISIBLE );
				guideImage.setImageResource( R.drawable.img_guide3 );
				guideIcon.setImageResource( R.drawable.ic_guide3 );
				break;
			default:
				guideImage.setImageResource( R.drawable.img_guide1 );
				guideIcon.setImageResource( R.drawable.ic_guide1 );
				break;
			}
		}
		super.onActivityCreated( savedInstanceState );
	}

}
