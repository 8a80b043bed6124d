/*
 * Clickable span that opens the webmail site for the email address held by its owning
 * FindPasswordEndFragment. It builds a web address from the part after the "@" and passes it to
 * the system in a view intent.
 */
package net.lorbetro.h5box.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

class EmailLinkSpan extends ClickableSpan {
    final FindPasswordEndFragment owner;

    EmailLinkSpan(FindPasswordEndFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View widget) {
        // 打开邮箱
        String[] domains = owner.email.split("@");

        // The address must split into exactly two pieces on "@". An empty address, one with no
        // "@", or one with several (such as "a@b@c") opens nothing. For a normal address, "mail."
        // is put before the domain part.
        if (domains.length == 2) {
            Uri uri = Uri.parse("http://mail." + domains[1]);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            owner.startActivity(i);
        }
    }

}
