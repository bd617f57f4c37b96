/*
 * Lets the user take a photo or pick one from the gallery, then returns its absolute path in the
 * "photo_path" extra. Either way the image ends up as a timestamp-named JPEG in the app cache
 * directory: the camera writes there directly, and a gallery result is copied there byte by byte.
 * Cancel, or any other button, finishes the screen without a result.
 */
package com.meltaza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选择，返回图片文件路径 photo_path
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Set when the camera starts so that onActivityResult can report the same file; for a gallery
	 * pick it is replaced by a new copy target.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			photoFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker leaves this screen open and sets no result.
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			if (requestCode == PICK_PHOTO) {
				// 相册返回的是Uri，复制成文件
				photoFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(photoFile);
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
			Intent result = new Intent();
			result.putExtra("photo_path", photoFile.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		} catch (Exception e) {
			showShortToast("图片读取失败");
		}
	}
}
