/*
 * Shows a three-column grid of media read from MediaStore and keeps a list of the chosen items.
 * init reads the extras, queries the store once and hands the entities to the adapter. Each item
 * click flips the entity's selected flag and adds it to or removes it from selected, then redraws
 * that cell and the counter on the header's right button. The confirm click returns selected as a
 * parcelable list. The entities are shared: the activity writes isSelected and the adapter reads
 * it.
 */
package com.symetor.ecpmobile.ecpbase.vc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetor.ecpmobile.drs.R;
import com.symetor.ecpmobile.ecpbase.adapter.ECPObjectRecyclerViewAdapter;
import com.symetor.ecpmobile.ecpbase.adapter.ECPViewHolder;
import com.symetor.ecpmobile.ecpbase.adapter.ItemClickCallback;
import com.symetor.ecpmobile.ecpbase.base.BaseCommonHeaderActivity;
import com.symetor.ecpmobile.ecpbase.bean.PhotoVideoEntity;

import app.config.AppContext;
import app.files.ToastUtils;
import app.resources.TagIds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片/视频选择(action rhimSelectorPIC_VIDEO):列出手机的图片(select_type 0)或视频(1),新的在前;
 * 点击选中或取消,最多max_num个;确定返回RESULT_OK,data为选中的PhotoVideoEntity(按选择顺序),返回键为RESULT_CANCELED。
 */
public class PhotoVideoSelectorActivity extends BaseCommonHeaderActivity implements ItemClickCallback<PhotoVideoEntity> {

    /**
     * Holds the selection in click order, using the same objects as the adapter's list.
     */
    private final ArrayList<PhotoVideoEntity> selected = new ArrayList<>();
    private PhotoVideoAdapter adapter;
    private TextView confirmButton;
    private int maxNum;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_video_selector;
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        // Defaults when the extras are absent: at most 9 items, images (0), and no GIFs. Any
        // select_type other than 1 is treated as images.
        maxNum = intent.getIntExtra("max_num", 9);
        int type = intent.getIntExtra("select_type", 0);
        setHeaderTitle(getString(type == 1 ? R.string.selector_title_video : R.string.selector_title_photo));
        // The header's right text view doubles as the confirm button, and onViewClick handles its
        // clicks by id.
        confirmButton = findViewById(TagIds.tv_right);
        confirmButton.setOnClickListener(this);
        adapter = new PhotoVideoAdapter(this, query(type, intent.getBooleanExtra("support_gif", false)), this);
        RecyclerView list = findViewById(R.id.rv_media);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
        // Sets the counter text from an empty selection before the first click.
        refreshConfirm();
    }

    private List<PhotoVideoEntity> query(int type, boolean supportGif) {
        List<PhotoVideoEntity> list = new ArrayList<>();
        Uri uri = type == 1 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorted newest first by DATE_ADDED. The projection order fixes the column indexes 0, 1
        // and 2 read below.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor gives an empty grid rather than an error.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows without a path. It also skips .gif files in any letter case unless
                // support_gif was set.
                if (path == null || !supportGif && path.toLowerCase().endsWith(".gif")) {
                    continue;
                }
                PhotoVideoEntity entity = new PhotoVideoEntity();
                entity.setType(type);
                entity.setPath(path);
                entity.setFileSize(cursor.getLong(1));
                entity.setDateTime(cursor.getLong(2));
                list.add(entity);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading throws.
            cursor.close();
        }
        return list;
    }

    private void refreshConfirm() {
        confirmButton.setText(getString(R.string.selector_confirm, selected.size(), maxNum));
    }

    @Override
    public void onItemViewClick(ECPViewHolder viewHolder, int position, PhotoVideoEntity entity) {
        // Three cases: a selected item is deselected, an unselected one is added while the count
        // is below maxNum, and a full selection shows a toast and changes nothing. With maxNum 2
        // and two items already chosen, a third tap only shows the toast.
        if (entity.isSelected()) {
            entity.setSelected(false);
            selected.remove(entity);
        } else if (selected.size() < maxNum) {
            entity.setSelected(true);
            selected.add(entity);
        } else {
            ToastUtils.showToast(this, getString(R.string.selector_max, maxNum));
            return;
        }
        // Needed because the cell's background is read from isSelected in onItemViewBind.
        adapter.notifyItemChanged(position);
        refreshConfirm();
    }

    @Override
    public void onItemChildViewClick(ECPViewHolder viewHolder, int position, PhotoVideoEntity entity, View view) {
    }

    @Override
    protected void onViewClick(View view, int id) {
        if (id == TagIds.tv_right) {
            // Sends the list even when it is empty, and finishes at once.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", selected));
            finish();
        }
    }

    /**
     * Only binds rows. It fills the inherited context, list and callback fields directly.
     */
    private static class PhotoVideoAdapter extends ECPObjectRecyclerViewAdapter<PhotoVideoEntity> {

        PhotoVideoAdapter(Context context, List<PhotoVideoEntity> dataList, ItemClickCallback<PhotoVideoEntity> itemCallback) {
            this.context = context;
            this.dataList = dataList;
            this.itemCallback = itemCallback;
        }

        @Override
        public int getItemLayoutResourceId(int position, PhotoVideoEntity object) {
            return R.layout.item_photo_video;
        }

        @Override
        public void onItemViewBind(ECPViewHolder holder, int position, PhotoVideoEntity entity) {
            ((TextView) holder.findCachedView(R.id.tv_name)).setText(new File(entity.getPath()).getName());
            // The name shown is the last path segment. The thumbnail is loaded from the file path
            // through the app's downloader.
            AppContext.getInstance().getDownloader().display((ImageView) holder.findCachedView(R.id.iv_thumb), entity.getPath(), 0);
            holder.getItemView().setBackgroundResource(entity.isSelected() ? R.color.item_text_selected_bg : R.color.transparent);
        }
    }
}
