/*
 * Holds a page of top-level Section nodes and searches the tree under them, either for one node by
 * id or for every node of a given type. The static helpers recurse depth-first, node before
 * children, and the instance methods apply them to result, yielding null or an empty list when
 * result is null.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;

import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SectionArrayResp extends BasePageResp<Section> implements Parcelable {

    public static final Creator<SectionArrayResp> CREATOR = new Creator<SectionArrayResp>() {
        @Override
        public SectionArrayResp createFromParcel(Parcel in) {
            return new SectionArrayResp(in);
        }

        @Override
        public SectionArrayResp[] newArray(int size) {
            return new SectionArrayResp[size];
        }
    };
    private Section[] result;

    public SectionArrayResp() {
    }

    protected SectionArrayResp(Parcel in) {
        this.result = in.createTypedArray(Section.CREATOR);
        this.count = in.readInt();
        this.total = in.readInt();
        this.hasMore = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Section[] getResult() {
        return result;
    }

    public void setResult(Section[] result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(this.result, flags);
        dest.writeInt(this.count);
        dest.writeInt(this.total);
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
    }

    /**
     * Pre-order search: returns the node itself on a match, else the first match among its subs;
     * e.g. root 1 with subs [2 with sub 4, 3] finds 4 by visiting 1, 2, 4 and never reaches 3. The
     * node must be non-null.
     */
    public static Section getSectionById(Section section, long id) {
        if (section.getId() == id) {
            return section;
        } else if (section.getSubs() != null) {
            return getSectionById(section.getSubs(), id);
        } else {
            return null;
        }
    }

    /**
     * Tries each top-level node in order and stops at the first hit; a null array or no hit gives
     * null.
     */
    public static Section getSectionById(Section[] sections, long id) {
        if (sections != null) {
            for (Section section : sections) {
                Section sect = getSectionById(section, id);
                if (sect != null) {
                    return sect;
                }
            }
        }

        return null;
    }

    /**
     * Collects this node first when its type matches, then all matching descendants in pre-order;
     * when the node itself did not match, the descendants' list is returned as is, so the result
     * may be the immutable empty list.
     */
    public static List<Section> getSections(Section section, int type) {
        List<Section> lst = null;
        if (section.getType() == type) {
            lst = new ArrayList<>();
            lst.add(section);
        }

        if (section.getSubs() != null) {
            List<Section> sublst = getSections(section.getSubs(), type);
            if (lst == null) {
                lst = sublst;
            } else {
                lst.addAll(sublst);
            }
        }

        return lst == null ? Collections.EMPTY_LIST : lst;
    }

    /**
     * Concatenates per-node results in array order; e.g. for type 2 over [A of type 2, B of type 2
     * with sub C of type 3] the result is [A, B]. Non-empty results are always mutable lists,
     * empty ones the shared immutable list.
     */
    public static List<Section> getSections(Section[] sections, int type) {
        List<Section> lst = null;
        if (sections != null) {
            for (Section section : sections) {
                List<Section> sublst = getSections(section, type);

                // skip empty results so lst never becomes the immutable empty list
                if (sublst != null && !sublst.isEmpty()) {
                    if (lst == null) {
                        lst = sublst;
                    } else {
                        lst.addAll(sublst);
                    }
                }
            }
        }

        return lst == null ? Collections.EMPTY_LIST : lst;
    }

    public Section getSectionById(long id) {
        return getSectionById(result, id);
    }

    public List<Section> getSections(int type) {
        return getSections(result, type);
    }
}
