/*
 * Folds chat sessions that share a scope into one group entry in a session list. The static handle
 * method asks ChatHelper for each session's scope. It moves every scoped session out of the
 * caller's list into one group per scope, then puts the groups back at the front. Each group is
 * itself a ChatSession whose chat id and scope are both the scope string, so the inherited equals
 * and hashCode compare groups by scope alone. The add methods keep the list and the timestamp in
 * step.
 */
package com.torletor.data.bean.social;

import android.text.TextUtils;

import com.dortera.transo.chat.ChatMessage;
import com.torletor.utils.ChatHelper;
import com.torletor.utils.ChatSessionSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 某个 scope 的会话集合.
 */
public class ScopeSessionGroup extends ChatSession
{

    private String mScope;
    /**
     * Created lazily by ensureList; it stays null after the one-argument constructor until a
     * session is added or setList is called.
     */
    private ArrayList<ChatMessage> mList;
    /**
     * Returned as the group's sent time; 0 until the first add.
     */
    private long mTimeStamp;

    //=================================================================
    // constructors

    /**
     * constructor
     */
    public ScopeSessionGroup(String scope)
    {

        mScope = scope;
    }


    /**
     * constructor
     */
    public ScopeSessionGroup(String scope, ChatMessage session)
    {

        mScope = scope;
        if (session != null)
        {
            addSession(session);
        }
    }

    //=================================================================


    /**
     * 确保 list 不是 null.
     */
    private void ensureList()
    {

        // The second check, made under the lock, stops a waiting thread from replacing a list that
        // another thread has just created.
        if (mList == null)
        {
            synchronized (this)
            {
                if (mList == null)
                {
                    mList = new ArrayList<>(1);
                }
            }
        }
    }


    /**
     * 把所有属于 group 的会话合并起来，并把它们从 sessions 中删除.
     *
     * @param sessions source sessionList
     * @return session list
     */
    public static List<ChatMessage> handle(List<ChatMessage> sessions)
    {
        // 合并 session list
        if (sessions != null && sessions.size() != 0)
        {
            // Stays null when no session has a scope, and then the list comes back unchanged.
            HashMap<String, ScopeSessionGroup> map = null;
            Iterator<ChatMessage> iterator = sessions.iterator();
            while (iterator.hasNext())
            {
                ChatMessage session = iterator.next();
                // A null or empty scope marks an ordinary session, which stays where it is.
                String scope = handleSession(session);
                if (!TextUtils.isEmpty(scope))
                {
                    // is scope session
                    if (map == null)
                    {
                        map = new HashMap<>();
                    }

                    ScopeSessionGroup tempList = map.get(scope);
                    if (tempList != null)
                    {
                        // contains
                        tempList.addSession(session);
                    }
                    else
                    {
                        // not contains
                        tempList = new ScopeSessionGroup(scope, session);
                        map.put(scope, tempList);
                    }

                    // 把从 list 中删除
                    iterator.remove();
                }
            }

            if (map != null)
            {
                // 有 group 则合并到 list
                Collection<ScopeSessionGroup> groupList = map.values();
                // HashMap keeps no fixed order, so the groups land from index 0 onward in no set
                // order. The list must allow removal and insertion, or these calls throw
                // UnsupportedOperationException.
                sessions.addAll(0, groupList);
            }
        }

        return sessions;
    }


    /**
     * 获取会话所属的 scope.
     */
    private static String handleSession(ChatMessage chatMessage)
    {
        return ChatHelper.getInstance().withChatScope(chatMessage);
    }


    public static List<ChatMessage> handle(List<ChatMessage> sessions, String scope)
    {
        if (sessions != null && sessions.size() != 0)
        {
            String tempScope;
            Iterator<ChatMessage> iterator = sessions.iterator();
            while (iterator.hasNext())
            {
                ChatMessage bean = iterator.next();
                tempScope = handleSession(bean);
                // Keeps only sessions whose scope equals the argument. TextUtils.equals treats two
                // nulls as equal, so a null argument keeps the sessions whose scope lookup returns
                // null.
                if (!TextUtils.equals(tempScope, scope))
                {
                    iterator.remove();
                }
            }
        }

        return sessions;
    }


    public static boolean isScopeSession(ChatMessage session)
    {
        return !TextUtils.isEmpty(handleSession(session));
    }


    /**
     * 末尾插入一条新 session.
     */
    public void addSession(ChatMessage session)
    {

        ensureList();
        mList.add(session);

        // The timestamp follows the session at index 0, the same one getLastMessage reads.
        mTimeStamp = getLastMessage().getSentTimestamp();
    }


    /**
     * 首部插入一条新 session.
     */
    public void addSession(ChatMessage session, boolean removeSameChat)
    {

        ensureList();
        if (removeSameChat)
        {
            // Removes at most the first session with the same chat id before inserting. Example:
            // [A chat 1, B chat 2] plus C chat 2 gives [C, A].
            synchronized (this)
            {
                if (mList.size() > 0)
                {
                    ChatMessage message;
                    Iterator<ChatMessage> iterator = mList.iterator();
                    while (iterator.hasNext())
                    {
                        message = iterator.next();
                        if (TextUtils.equals(session.getChatId(), message.getChatId()))
                        {
                            iterator.remove();

                            break;
                        }
                    }
                }
            }
        }

        mList.add(0, session);

        // The new session now sits at index 0, so the timestamp matches getLastMessage.
        mTimeStamp = session.getSentTimestamp();
    }


    public void addSessions(Collection<ChatMessage> sessions)
    {

        ensureList();
        // Duplicates are not filtered. The sort decides which session ends up at index 0, and that
        // session supplies the timestamp.
        mList.addAll(sessions);

        // 按时间排序
        Collections.sort(mList, new ChatSessionSorter());

        // 记录 timeStamp
        ChatMessage chatMessage = getLastMessage();
        // Null only while the list is empty; in that case the old timestamp stays.
        if (chatMessage != null)
        {

            mTimeStamp = chatMessage.getSentTimestamp();
        }
    }

    //=================================================================


    @Override
    public String getChatId()
    {

        // The scope stands in for the chat id, and the inherited equals and hashCode use it.
        return mScope;
    }


    public synchronized ChatMessage getLastMessage()
    {

        int size = (mList != null) ? mList.size() : 0;

        // Index 0 is treated as the latest session; a missing or empty list gives null.
        return (size <= 0) ? null : mList.get(0);
    }


    public ArrayList<ChatMessage> getList()
    {

        return mList;
    }


    @Override
    public void setScope(String scope)
    {

        mScope = scope;
    }


    public void setList(ArrayList<ChatMessage> list)
    {

        // Replaces the list without touching the timestamp, so getSentTimestamp keeps its old
        // value until the next add.
        mList = list;
    }


    @Override
    public String getScope()
    {

        return mScope;
    }


    @Override
    public long getSentTimestamp()
    {

        return mTimeStamp;
    }
}
