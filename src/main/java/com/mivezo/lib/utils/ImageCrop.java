/*
 * Lets an Activity pick an image from the gallery or the camera and crop it to a 200 by 200 JPEG
 * written to a new timestamped file. showDialog offers the sources, and choosing one creates the
 * file and starts the matching activity for result. The host Activity must forward its
 * onActivityResult here. A gallery or camera result launches the crop activity, and only the crop
 * result returns the file's Uri; every other path returns null.
 */
package com.mivezo.lib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivezo.lib.R;

import java.io.File;
import java.io.IOException;

public class ImageCrop implements DialogInterface.OnClickListener {

    private Activity context;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public final static int PICK_FROM_CAMERA = 0x01;
    public final static int CROP = 0x02;
    public final static int PICK_FROM_FILE = 0x03;
    private Uri mImageCaptureUri;
    private File cacheFile;
    private int OUT_PUT_X = 200;
    private int OUT_PUT_Y = 200;
    /**
     * Item order matters: onClick maps index 0 to the gallery, 1 to the camera and 2 to cancel.
     */
    private String[] items = { "从相册选择", "拍照", "取消" };
    private AlertDialog dialog;

    public ImageCrop(Activity context) {
        this.context = context;
        cacheFile = DeviceInfo.getInstance().getBasePath();
    }

    public void showDialog() {
        // The dialog is built once and reused on later calls.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setIcon(R.drawable.ic_launcher).setTitle("选择图片来源")
                    .setItems(items, this).create();
        }
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 创建一个以当前时间为名称的文件
        File file = new File(cacheFile, String.valueOf(System
                .currentTimeMillis())
                + ".jpg");
        try {
            // The file is created for every item, including cancel. When createNewFile returns
            // false because the name already exists, no activity is started.
            if (file.createNewFile()) {
                // Kept in a field because the camera and crop steps write to this Uri and
                // onActivityResult reads it later.
                mImageCaptureUri = Uri.fromFile(file);
                switch (which) {
                    case 0: // 从文件中获取
                        Intent intentFile = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        intentFile.setType("image/*");
                        intentFile.putExtra("return-data", false);
                        context.startActivityForResult(intentFile,
                                PICK_FROM_FILE);
                        break;
                    case 1: // 从摄像头中获取
                        Intent intentCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                mImageCaptureUri);
                        context.startActivityForResult(intentCamera,
                                PICK_FROM_CAMERA);
                        break;
                    case 2:
                        // 取消
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri uri = null;
        switch (requestCode) {
            case PICK_FROM_FILE:
                // Gallery results are cropped from the picked content Uri and camera results from
                // the capture file. In both cases the crop writes back into mImageCaptureUri.
                doCrop(data.getData(), CROP);
                break;
            case PICK_FROM_CAMERA:
                doCrop(mImageCaptureUri, CROP);
                break;
            case CROP:
                uri = mImageCaptureUri;
                break;
            default:
                break;
        }
        return uri;
    }

    /**
     * Asks the system crop activity to scale the image to OUT_PUT_X by OUT_PUT_Y and save it as
     * JPEG to mImageCaptureUri instead of returning bitmap data.
     */
    private void doCrop(Uri uri, int CROP) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", OUT_PUT_X); // 输出图像大小
        intent.putExtra("outputY", OUT_PUT_Y);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // face detection
        context.startActivityForResult(intent, CROP);
    }
}
