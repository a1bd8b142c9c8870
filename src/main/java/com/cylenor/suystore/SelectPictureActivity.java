/*
 * Loads the MediaStore images once read permission is granted, building a folder-to-paths map
 * whose first entry, under the "all" label, holds every image. The grid shows one list from that
 * map, switched by the folder list, and ticks live in a separate list of paths, so a choice
 * survives switching folders and shows in both its folder and the "all" view. Both adapters read
 * the activity's fields directly and are refreshed by notifyDataSetChanged after each change. The
 * folder list is an overlay toggled by the folder button and closed on a pick.
 */
package com.cylenor.suystore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Multi-image picker started by ApplyActivity with request REQUEST_PICK (0). It lists the images
 * of the MediaStore by folder and lets the user tick up to MAX_NUM of them. "完成" returns
 * RESULT_OK with the absolute file paths as the String ArrayList extra INTENT_SELECTED_PICTURE.
 */
public class SelectPictureActivity extends Activity implements View.OnClickListener {
    public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
    // ApplyActivity allows at most three pictures ("亲，最多选择3张图片哦~").
    private static final int MAX_NUM = 3;
    /**
     * API 33 and above grant image access through READ_MEDIA_IMAGES; older releases use
     * READ_EXTERNAL_STORAGE.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    private Button btn_select_ok;
    private Button btn_select_dir;
    private ListView lv_dir;
    // Folder name to its images; the first entry holds every image.
    private final Map<String, List<String>> dirs = new LinkedHashMap<String, List<String>>();
    private final List<String> dirNames = new ArrayList<String>();
    /**
     * Starts empty so the grid has zero cells until loadImages runs; afterwards it is the same
     * list object held in dirs, not a copy.
     */
    private List<String> shown = new ArrayList<String>();
    /**
     * Paths in the order they were ticked, returned as the result.
     */
    private final ArrayList<String> selectedPicture = new ArrayList<String>();
    private PictureAdapter pictureAdapter;
    private DirAdapter dirAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        findViewById(R.id.back).setOnClickListener(this);
        btn_select_ok = (Button) findViewById(R.id.btn_select_ok);
        btn_select_ok.setOnClickListener(this);
        btn_select_dir = (Button) findViewById(R.id.btn_select_dir);
        btn_select_dir.setOnClickListener(this);
        lv_dir = (ListView) findViewById(R.id.lv_dir);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        pictureAdapter = new PictureAdapter();
        gridview.setAdapter(pictureAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A ticked path is unticked; an unticked one is added only below MAX_NUM, so with
                // three ticked a fourth tap shows the toast and changes nothing.
                String path = shown.get(position);
                if (selectedPicture.contains(path)) {
                    selectedPicture.remove(path);
                } else if (selectedPicture.size() >= MAX_NUM) {
                    Toast.makeText(SelectPictureActivity.this, "亲，最多选择" + MAX_NUM + "张图片哦~",
                            Toast.LENGTH_SHORT).show();
                } else {
                    selectedPicture.add(path);
                }
                pictureAdapter.notifyDataSetChanged();
                showCount();
            }
        });
        dirAdapter = new DirAdapter();
        lv_dir.setAdapter(dirAdapter);
        lv_dir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDir(dirNames.get(position));
                lv_dir.setVisibility(View.GONE);
            }
        });
        // Shows the zero count before any image loads.
        showCount();
        // Without the permission the grid stays empty until the user grants it in the system
        // dialog.
        if (checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one request is ever made, so requestCode is not inspected; on denial nothing loads
        // and the grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.btn_select_dir:
            // Toggles the folder overlay; it also closes when a folder is picked.
            lv_dir.setVisibility(lv_dir.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            break;
        case R.id.btn_select_ok:
            // An empty pick is refused with a toast; Back finishes without setting a result, which
            // the caller sees as cancelled.
            if (selectedPicture.size() == 0) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                break;
            }
            Intent data = new Intent();
            data.putStringArrayListExtra(INTENT_SELECTED_PICTURE, selectedPicture);
            setResult(RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }

    /** Reads every image path from the MediaStore, newest first, grouped by folder. */
    private void loadImages() {
        String all = getString(R.string.screens_select_all);
        dirs.clear();
        dirs.put(all, new ArrayList<String>());
        // DATA holds the absolute file path; sorting by DATE_MODIFIED DESC makes every list newest
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                // Groups by the parent folder's own name only, so two folders with the same name
                // in different places share one entry.
                String dir = new File(path).getParentFile().getName();
                // LinkedHashMap keeps insertion order, so "all" comes first and folders follow in
                // the order of their newest image.
                if (!dirs.containsKey(dir)) {
                    dirs.put(dir, new ArrayList<String>());
                }
                dirs.get(dir).add(path);
                dirs.get(all).add(path);
            }
            cursor.close();
        }
        dirNames.clear();
        // dirNames mirrors the map's key order so DirAdapter can look folders up by list position.
        dirNames.addAll(dirs.keySet());
        dirAdapter.notifyDataSetChanged();
        showDir(all);
    }

    private void showDir(String name) {
        // Replaces the grid's source list; ticks are untouched because they live in
        // selectedPicture.
        shown = dirs.get(name);
        btn_select_dir.setText(name);
        pictureAdapter.notifyDataSetChanged();
    }

    private void showCount() {
        // Fills the button label's format with the ticked count and the limit, e.g. 1 and 3.
        btn_select_ok.setText(getString(R.string.screens_select_ok, selectedPicture.size(), MAX_NUM));
    }

    private class PictureAdapter extends BaseAdapter {
        public int getCount() {
            return shown.size();
        }

        public Object getItem(int position) {
            return shown.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells get both their image and tick reset every time, so a reused cell
            // never keeps the previous path's state.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_item_picture, parent, false);
            }
            String path = shown.get(position);
            ImageLoader.getInstance().displayImage("file://" + path,
                    (ImageView) convertView.findViewById(R.id.iv_picture));
            ((CheckBox) convertView.findViewById(R.id.cb_picture))
                    .setChecked(selectedPicture.contains(path));
            return convertView;
        }
    }

    private class DirAdapter extends BaseAdapter {
        public int getCount() {
            return dirNames.size();
        }

        public Object getItem(int position) {
            return dirNames.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_dir_item, parent, false);
            }
            List<String> images = dirs.get(dirNames.get(position));
            ((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(dirNames.get(position));
            ((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(images.size() + "张");
            ImageView cover = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
            // The cover comes from the first, newest image; only the "all" entry can be empty,
            // since a folder entry is created with its first path.
            if (images.size() > 0) {
                ImageLoader.getInstance().displayImage("file://" + images.get(0), cover);
            } else {
                cover.setImageDrawable(null);
            }
            return convertView;
        }
    }
}
