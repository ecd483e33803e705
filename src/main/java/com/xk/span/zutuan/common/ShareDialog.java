/*
 * Builds and shows the share dialog inside its constructor. The caller only needs to call new and
 * need not keep the object.
 */
package com.xk.span.zutuan.common;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.xk.span.zutuan.R;

/**
 * Shows an item's share text, picture and link as soon as it is built, with a button that copies
 * the title and link.
 */
public class ShareDialog {
    public ShareDialog(final Context context, final String title, String text, String imageUrl, final String shareUrl) {
        // Inflated with no parent, because AlertDialog.Builder.setView attaches it.
        View view = View.inflate(context, R.layout.dialog_share, null);
        ((TextView) view.findViewById(R.id.share_text)).setText(text);
        ((TextView) view.findViewById(R.id.share_link)).setText(shareUrl);
        // Glide shows the loading drawable until the picture arrives, then puts it into the
        // dialog's image view.
        Glide.with(context).load(imageUrl).placeholder(R.drawable.pic_loading).into((ImageView) view.findViewById(R.id.share_image));
        // Only the positive button has an action; the negative one just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("复制链接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only the title and the link, on two lines. The share text shown
                        // above them is not copied.
                        cmb.setText(title + "\n" + shareUrl);
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
