/*
 * Displays an image given by a content URI, shows its file path from the media store, and lets the
 * user send it to an app chosen from a horizontal list. start puts the URI into the intent data.
 * onCreate loads a scaled bitmap, sets up the target adapter with this activity as listener, and
 * looks up the path. Tapping a target logs an analytics event and starts a send intent aimed at
 * that one component. onActivityResult shows a success toast when that request returns OK.
 * onDestroy recycles the loaded bitmap.
 */
package com.fenrario.pic.image.edit.page.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.BitmapUtils;
import com.fenrario.pic.image.edit.lib.b.AnalyticsEvents;

public class ShareActivity extends AppCompatActivity implements ShareTargetAdapter.OnTargetSelectedListener {

    @BindView(R.id.resultIv)
    ImageView resultIv;
    @BindView(R.id.shareRv)
    RecyclerView shareRv;
    @BindView(R.id.savePathTv)
    TextView savePathTv;

    /**
     * Set only after a non-null intent URI is found; onTargetSelected sends it as the shared
     * stream.
     */
    private Uri imageUri;
    /**
     * Owned by this activity and recycled in onDestroy; it stays null if onCreate returned early.
     */
    private Bitmap bitmap;


    public static void start(Uri imageUri, Activity context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setData(imageUri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before setContentView so the first layout already has no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share_activity);
        ButterKnife.bind(this);
        //将分享的目标们显示在列表中
        ShareTargetAdapter adapter=new ShareTargetAdapter(shareRv);
        adapter.setListener(this);

        // The URI comes from the intent data that start sets; without it there is nothing to show,
        // so the screen closes at once.
        Uri uri = getIntent().getData();
        if (uri == null) {
            Toast.makeText(getApplication(), R.string.entry_not_get_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bitmap = BitmapUtils.loadScaledUriBitmap(uri, 1280, 1280, getApplicationContext());
        resultIv.setImageBitmap(bitmap);
        imageUri = uri;

        String uriStr = imageUri.toString();
        // The id is the text after the last slash; for example, a URI ending in /media/42 gives
        // "42", which then selects that row of the external images table.
        String id = uriStr.substring(uriStr.lastIndexOf('/') + 1);
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA},
                MediaStore.Images.Media._ID + " = ?",
                new String[]{id},
                null);
        // If the query returns null or matches no row, the path text keeps whatever the layout
        // set.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                String imagePath = cursor.getString(columnIndex);
                savePathTv.setText(imagePath);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bitmap is still null when onCreate ended early for a missing URI, hence the check.
        if(bitmap!=null){
            bitmap.recycle();
        }
    }

    @OnClick({R.id.backIv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
        }
    }

    @Override
    public void onTargetSelected(ResolveInfo target) {
        // When present, filter_info must hold at least three strings, which become the three
        // analytics arguments; without it the share is logged as an editor share.
        String[] filterInfo = getIntent().getStringArrayExtra("filter_info");
        if (filterInfo != null) {
            AnalyticsEvents.logFilterShare(filterInfo[0], filterInfo[1], filterInfo[2]);
        } else {
            AnalyticsEvents.logAdobeEditorShare();
        }
        final String activityPackageName = target.activityInfo.packageName;

        Intent shareIntent = new Intent();
        // Setting the explicit component sends the intent straight to the tapped app rather than
        // through a chooser.
        shareIntent.setComponent(new ComponentName(activityPackageName, target.activityInfo.name));
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
        try {
            // Request code 1 is the one matched in onActivityResult. A RuntimeException, such as
            // ActivityNotFoundException if the app was removed after the list was built, shows a
            // failure toast instead of crashing the screen.
            startActivityForResult(shareIntent, 1);
        } catch (RuntimeException e) {
            Toast.makeText(this,R.string.share_failed,Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, including a cancelled or non-OK share, goes to the superclass and
        // shows no toast.
        if (requestCode == 1 && (resultCode == RESULT_OK)) {
            Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
