/*
 * Declares operations for fetching, publishing, liking, commenting on and deleting weibo posts, on
 * top of an object agent keyed by Long ids holding HZHData. Feed queries report a WeiboIndexResult
 * through a callback, while single actions return an IFuture of Response. hasLiked and setLiked
 * read and write a liked flag per id.
 */
package com.dortera.transo.weibo;

import com.telnevan.task.IFuture;
import com.dortera.transo.ICallback;
import com.dortera.transo.Response;
import com.dortera.transo.cache.IObjectAgent;
import com.dortera.transo.model.HZHData;

import java.util.List;

public interface IWeiboAgent extends IObjectAgent<Long, HZHData> {

    public void getAllWeibos(String cursor, ICallback<WeiboIndexResult> callback);

    public IFuture<Response> getLikes(HZHData weibo);

    public void getUserWeibos(String userId, ICallback<WeiboIndexResult> callback);

    public IFuture<Response> comment(HZHData comment);

    public IFuture<Response> deleteComment(HZHData comment);

    public IFuture<Response> deleteWeibo(HZHData weibo);

    public void getFriendWeibos(String cursor, ICallback<WeiboIndexResult> callback);

    public IFuture<Response> getComments(HZHData weibo);

    public IFuture<Response> likeWeibo(HZHData weibo);

    public IFuture<Response> publishWeibo(HZHData weibo);

    public IFuture<Response> updateAuthority(HZHData info);

    public void checkUpdateLikeIndex(ICallback callback);

    public boolean hasLiked(long id);

    public void setLiked(long id, boolean val);

    /**
     * Pairs a post id with a permission value; because the constructor is private, outside code
     * gets instances through create.
     */
    public class WeiboIndex {

        public long id;
        public long permission;

        private WeiboIndex() {
        }

        protected static WeiboIndex create(long id, long permission) {
            WeiboIndex result = new WeiboIndex();
            result.id = id;
            result.permission = permission;
            return result;
        }

        /**
         * Equality looks only at id, so two indexes with the same id but different permissions are
         * equal and collapse into one entry in a set.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WeiboIndex index = (WeiboIndex) o;

            return id == index.id;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits with the same formula Long.hashCode uses, which
            // keeps it consistent with the id-only equals.
            return (int) (id ^ (id >>> 32));
        }

        @Override
        public String toString() {
            // Renders as id:permission, for example 42:3.
            return id + ":" + permission;
        }
    }

    public class WeiboIndexResult {

        public WeiboIndexResult(boolean changed, List<WeiboIndex> indexList) {
            this.indexList = indexList;
            this.changed = changed;
        }

        private List<WeiboIndex> indexList;

        private boolean changed;

        public List<WeiboIndex> getIndexList() {
            return indexList;
        }

        public boolean isChanged() {
            return changed;
        }
    }

}
