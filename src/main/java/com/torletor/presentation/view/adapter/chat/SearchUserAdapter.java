package com.torletor.presentation.view.adapter.chat;

/**
 * 搜索到的用户: 头像, 昵称和签名, in the same rows as the friend list.
 */
public class SearchUserAdapter extends FriendAdapter {
}
