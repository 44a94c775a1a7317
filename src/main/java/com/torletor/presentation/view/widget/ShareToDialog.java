/*
 * Shows a confirmation dialog that previews a chat message before it is shared with one user.
 * Callers normally go through show(BaseUser, ChatMessage), which stores the recipient and message
 * and then calls show(). show() builds the layout, fills the preview from the message's parsed
 * elements and wires both buttons. Send closes the dialog and passes the recipient, the message
 * and the callback stored by setCallback to ChatHelper.
 */
package com.torletor.presentation.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.R;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.glide.GlideUtil;

public class ShareToDialog extends Dialog {

    private ICallback<ChatMessage> mCB;
    private ChatMessage mShareContent;
    private BaseUser mUser;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // dismiss() runs before the switch, so either button closes the dialog. Cancel does
            // nothing more.
            dismiss();
            switch (vId) {
                case R.id.CancelBTN:
                    break;
                case R.id.sendBtn:
                    // The cast requires the stored recipient to be a User. mCB is whatever
                    // setCallback stored, and is null if it was never called.
                    ChatHelper.getInstance().shareToUser(getContext(), (User) mUser, mShareContent, mCB);
                    break;
                default:
                    break;
            }
        }
    };

    public ShareToDialog(Context context) {
        this(context, R.style.commonDialogStyle);
    }

    public ShareToDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns this, so it can be chained in front of show(user, content).
     */
    public ShareToDialog setCallback(ICallback<ChatMessage> cb) {
        this.mCB = cb;
        return this;
    }

    @Override
    public void show() {
        // If either field is missing, the dialog stays hidden and only a warning is logged. The
        // no-argument show() works only after show(BaseUser, ChatMessage) has set both fields.
        if (mShareContent == null || mUser == null) {
            Log.w("ShareDialog", "Please specify user and share content.");
            return;
        }
        // The layout is set on every call, so reopening the dialog rebuilds the views and binds
        // the listeners again.
        setContentView(R.layout.lt_share_to_dialog);
        TextView sendToView = (TextView) findViewById(R.id.sendToView);
        ImageView avatarView = (ImageView) findViewById(R.id.avatar_iv);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        TextView contentView = (TextView) findViewById(R.id.content_tv);

        findViewById(R.id.CancelBTN).setOnClickListener(mClickListener);
        findViewById(R.id.sendBtn).setOnClickListener(mClickListener);

        sendToView.setText("分享给：" + mUser.getNickName());
        // The first text element is the title, later ones fill the content
        boolean isTitle = true;
        for (Element e : Message.parseContent(mShareContent.getMessage())) {
            switch (e.Type) {
                case "img":
                    // Every img element is loaded into the same avatar view.
                    GlideUtil.displayAvatar(e.getSource(), avatarView);
                    break;
                case "txt":
                    if (isTitle) {
                        isTitle = false;
                        titleView.setText(e.getSource());
                    } else {
                        // Each later text element overwrites the content view. For elements txt
                        // "A", img, txt "B", txt "C", the title is A and the content ends as C.
                        contentView.setText(e.getSource());
                    }
                    break;
                default:
                    break;
            }
        }
        // The dialog is shown only after every view has been filled.
        super.show();
    }

    public void show(BaseUser chatPartner, ChatMessage content) {
        mShareContent = content;
        mUser = chatPartner;
        show();
    }
}
