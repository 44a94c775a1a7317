/*
 * Gives chat sessions value equality. Two sessions match when they are the same class and their
 * inherited chat id and scope are equal, with two nulls counting as equal. hashCode mixes the same
 * two values, so equal sessions hash alike.
 */
package com.torletor.data.bean.social;

import com.dortera.transo.chat.ChatMessage;

/**
 * 聊天的会话
 */
public class ChatSession extends ChatMessage
{
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Because of the getClass check, a subclass instance never equals a plain ChatSession,
        // even with the same chat id and scope.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ChatSession that = (ChatSession) o;

        String chatId = getChatId();
        String scope = getScope();

        if (!(chatId != null ? chatId.equals(that.getChatId()) : that.getChatId() == null)) return false;
        if (scope != null)
        {
            return scope.equals(that.getScope());
        }
        else
        {
            return that.getScope() == null;
        }
    }


    @Override
    public int hashCode()
    {
        String chatId = getChatId();
        String scope = getScope();

        // Example: a null chat id and scope "s" give 31 * 0 + "s".hashCode().
        int result = chatId != null ? chatId.hashCode() : 0;
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        return result;
    }
}
