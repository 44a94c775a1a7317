/*
 * Shows rows driven by an Integer flag for each item. Each row gets a fixed text and a favour icon
 * that is shown or hidden, and its views are fetched through obtainView from the reused row.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.widget.adapterview.adapter.AbstractAdapter;

public class WithUserAdapter extends AbstractAdapter<Integer> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=getInflater(parent.getContext()).inflate(R.layout.item_with_user,parent,false);
        }
        ImageView avatar=obtainView(convertView,R.id.avatar_iv);
        TextView content=obtainView(convertView,R.id.content_tv);
        ImageView favour=obtainView(convertView,R.id.favour_iv);
        // Flag 0 shows the favour icon and flag 1 hides it. Any other value changes neither view,
        // so a recycled row keeps whatever its previous item set.
        int flag=getItem(position);
        if(flag==0){
            content.setText("赞了你的状态");
            favour.setVisibility(View.VISIBLE);
        }
        if(flag==1){
            content.setText("我是阿强，我觉得是可以的,"+"我是阿强，我觉得是可以的,"+"我是阿强，我觉得是可以的,"+"我是阿强，我觉得是可以的,"+"我是阿强，我觉得是可以的");
            favour.setVisibility(View.GONE);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }
}
