/*
 * Shows a single text view whose text comes from the optional "text" argument.
 */
package net.lorbetro.h5box.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lorbetro.h5box.R;

public class NormalAwardFragment extends BaseFragment {
	private TextView awardTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout root is cast to TextView and kept for reuse; later calls detach it
		// from its old parent before returning it.
		if ( awardTextView == null ) {
			awardTextView = (TextView) inflater.inflate(
					R.layout.fragment_normal_award, container, false );
			helper.scaleText( awardTextView );
		} else {
			ViewGroup parent = (ViewGroup) awardTextView.getParent( );
			if ( parent != null ) {
				parent.removeView( awardTextView );
			}
		}
		return awardTextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Bundle bundle = getArguments( );
		// Without a "text" argument, the layout's own text stays.
		if ( bundle != null && bundle.getCharSequence( "text" ) != null ) {
			awardTextView.setText( bundle.getCharSequence( "text" ) );
		}
		super.onActivityCreated( savedInstanceState );
	}

}
