// Stand-in for ShareSDK's OnekeyShare: keeps what is set; with no share platforms of its own, show() hands the
// title, text and link to the system's share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class OnekeyShare {

    private final Map<String, Object> params = new HashMap<String, Object>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        // Unlike ShareSDK's own share panel, only title, text and url are used, and the rest are
        // ignored. Text and url are joined by one space, so "A" and "B" give "A B".
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, (String) params.get("title"))
                .putExtra(Intent.EXTRA_TEXT, params.get("url") == null ? (String) params.get("text")
                        : params.get("text") + " " + params.get("url"));
        context.startActivity(Intent.createChooser(send, (String) params.get("title")));
    }
}
