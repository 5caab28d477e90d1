/*
 * Lists the activities that can receive an image sent with ACTION_SEND, and moves packages from a
 * fixed list to the front. queryTargets builds the same kind of send intent that the share screen
 * later fires. It asks the PackageManager for every matching activity, then reorders the result,
 * which is also kept in resolveInfos.
 */
package com.fenrario.pic.image.edit.page.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fenrario.pic.image.edit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找系统中可分享的目标
 */
public class ShareTargetFinder {

    /**
     * Entries are compared with package names by whole-string equality, not as prefixes, so each
     * entry matches only a package with exactly that name.
     */
    private static String[] sharePackages = {
            "jp.naver.line.android", //line
            "com.tencent.mobileqq", //qq
            "com.twitter.android", //twitter
            "facebook", //facebook
            "com.keek", //keek
            "com.tumblr", //tumblr
            "com.google.android.apps.plus", //google+
            "com.path", //path
            "com.dropbox.android", //dropbox
            "com.google.android.gm",
            "com.whatsapp", //whatsapp
            "com.bbm", //bbm
            "com.snapchat.android",
            "com.tencent.mm", //tencent
            "com.evernote",
            "com.microsoft.skydrive",
            "com.sina.weibo",//sina
            "com.joelapenna.foursquared",
            "com.instagram.android"};
    private List<ResolveInfo> resolveInfos;
    private Context context;

    public ShareTargetFinder(Context context) {
        this.context = context;
    }

    /**
     * 查询出系统中可分享的目标
     *
     * @return 可分享的目标
     */
    public List<ResolveInfo> queryTargets() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_content));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.share_title));
        // The extras and flag on this intent add nothing to the lookup, which matches on action
        // and type.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager manager = context.getPackageManager();
        // MATCH_ALL turns off any filtering the platform would otherwise apply to the matching
        // activities.
        List<ResolveInfo> shareTargets = manager.queryIntentActivities(shareIntent, PackageManager.MATCH_ALL);

        resolveInfos = filterPriorityFirst(shareTargets);
        return resolveInfos;
    }

    /**
     * 把常用的软件放到首页
     *
     * @param shareTargets 查询到的目标，常用的会从中移除
     * @return 常用的目标在前，其余的在后
     */
    private List<ResolveInfo> filterPriorityFirst(List<ResolveInfo> shareTargets) {
        List<ResolveInfo> priorityResolveInfos = new ArrayList<>();
        // After a removal, i is stepped back so the element that slid into slot i is checked next.
        // For example, with [A, B, C] where only A is listed, A is moved out, i returns to 0 and B
        // is examined. Both groups keep their query order.
        for (int i = 0; i < shareTargets.size(); i++) {
            if (isPriorityPackage(shareTargets.get(i).activityInfo.packageName)) {
                priorityResolveInfos.add(shareTargets.get(i));
                shareTargets.remove(i);
                i--;
            }
        }
        priorityResolveInfos.addAll(shareTargets);
        return priorityResolveInfos;
    }

    /**
     * Linear scan over sharePackages; a null packageName returns false, since equals with null is
     * false.
     */
    boolean isPriorityPackage(String packageName) {
        boolean priority=false;
        for (String sharePackage : sharePackages) {
            if(sharePackage.equals(packageName)){
                priority=true;
                break;
            }
        }
        return priority;
    }
}
