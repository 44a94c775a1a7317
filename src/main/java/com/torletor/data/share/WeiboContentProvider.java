/*
 * Builds share content for one feed post on top of the base provider's default image and web-page
 * type. The constructor scans the post's content elements for the first text and the first image.
 * It uses them for the title and the image, and it points the URL at the post's detail page by its
 * id.
 */
package com.torletor.data.share;

import com.dortera.transo.msg.content.element.Element;
import com.dortera.transo.msg.content.element.Image;
import com.dortera.transo.msg.content.element.Text;
import com.torletor.data.bean.social.weibo.Weibo;
import com.torletor.utils.DataUtils;

import java.util.List;

/**
 * <pre>
 * 微博分享内容提供器
 * </pre>
 * 
 */
public class WeiboContentProvider extends BaseShareProvider {

    public WeiboContentProvider(Weibo weibo) {
        super();
        // Runs after super(), so the defaults set there are already in place and may be
        // overwritten here.
        initShareContent(weibo);
    }

    private void initShareContent(Weibo weibo) {
        List<Element> elemList = weibo.getContentList();
        Text text = null;
        Image image = null;
        // Keeps only the first element of each type. For [img A, txt B, img C] the result is text
        // B and image A, and the loop stops right after B.
        for (Element element : elemList) {
            switch (element.Type) {
                case "txt":
                    if(text == null) {
                        // The cast depends on the Type string matching the element's class; the
                        // type "txt" is expected to always be a Text.
                        text = (Text) element;
                    }
                    break;
                case "img":
                    if(image == null) {
                        image = (Image) element;
                    }
                    break;
            }
            // The early exit happens once both are found, so any remaining elements are not read.
            if(text != null && image != null) {
                break;
            }
        }

        // If there is text, the title is a fixed prefix followed by the text's source; otherwise a
        // fixed fallback title is used.
        getShareContent().setTitle(text != null?"映像球友圈：" + text.getSource():"来自映像球友圈的分享");

        // If no image element is found, the default image set by the base constructor stays in
        // place.
        if(image != null)
            getShareContent().setImage(image.getSource());

        // Example: a post with id 42 gets the common public URI built from "/feed/detail" and
        // "42".
        getShareContent().setUrl(DataUtils.createCommonPublicUri("/feed/detail", String.valueOf(weibo.getId())));
    }
}
