/*
 * Collects a product's name, description, amount, price and one picture, then uploads them as a
 * multipart form post. The picture comes from the gallery or the camera after runtime permission
 * checks. It is re-encoded as a JPEG into a timestamped file under a folder on external storage,
 * scaled down when large, and handed to ShowImageForSendActivity for confirmation. The confirmed
 * path goes into slot 1 of mData, which the recycler adapter also reads. imageFilePath is set just
 * before the picker or camera starts and is read back when its result arrives.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.hkm.ui.processbutton.iml.ActionProcessButton;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.adapter.AddProductRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class AddProductActivity extends AppCompatActivity {
    /**
     * Activity request codes; together with ImageActivity they are distinct, so onActivityResult
     * can tell the three results apart.
     */
    private final int GALLERY = 1, CAMERA = 2;
    /**
     * Permission request codes, matched only in onRequestPermissionsResult, so overlapping the
     * activity codes above causes no clash.
     */
    private static final int GALLERY_CONSTANT = 0, CAMERA_CONSTANT = 1;
    /**
     * Appended by string concatenation to the storage root, so the leading slash is the path
     * separator.
     */
    private static final String IMAGE_DIRECTORY = "/prisaRo";
    private final int ImageActivity = 3;
    /**
     * Target JPEG path, null until a gallery or camera launch sets it; onActivityResult shows a
     * retry toast instead of decoding when it is still null.
     */
    private String imageFilePath;
    private AddProductRecyclerAdapter adapter;
    /**
     * Shared with the adapter: index 0 is an empty placeholder and index 1, when present, is the
     * confirmed image path, so a size below 2 means no picture yet.
     */
    private ArrayList<String> mData;
    private EditText nameEditText, descriptionEditText, numberEditText, priceEditText;
    private ActionProcessButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        mData= new ArrayList<>();
        // Seeds the placeholder so the picked image always lands at index 1.
        mData.add("");
        nameEditText= (EditText) findViewById(R.id.name);
        descriptionEditText= (EditText) findViewById(R.id.description);
        numberEditText= (EditText) findViewById(R.id.number);
        priceEditText= (EditText) findViewById(R.id.price);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(horizontalLayoutManager);
        adapter = new AddProductRecyclerAdapter(mData, this);
        mRecyclerView.setAdapter(adapter);
        ImageView leftImageView = (ImageView) findViewById(R.id.left_icon);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addButton= (ActionProcessButton) findViewById(R.id.add);
        // Endless mode shows an indeterminate spinner while any progress between 1 and 99 is set.
        addButton.setMode(ActionProcessButton.Mode.ENDLESS);
        // Both the normal and the error state start the upload, so tapping the button after a
        // failed send retries it.
        addButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductToServer();
            }
        }).build();

        addButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addProductToServer();
            }
        }).build();
        // Runs after setContentView so the font walk reaches every inflated view.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont(((ViewGroup) getWindow().getDecorView()), font);
    }

    public void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        String[] pictureDialogItems = {
                getString(R.string.chooseFromGallery),
                getString(R.string.takePicWithCamera)};
        // Index 0 is the gallery and index 1 the camera, matching the order of pictureDialogItems.
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The gallery path needs only write access, because the chosen
                                // image is re-encoded into a new file on external storage.
                                if (ActivityCompat.checkSelfPermission(AddProductActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(AddProductActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_CONSTANT);
                                } else {
                                    choosePhotoFromGallery();
                                }

                                break;
                            case 1:
                                // The camera needs both permissions; both are requested in one
                                // call, so grantResults[0] is camera and grantResults[1] is
                                // storage.
                                if (ActivityCompat.checkSelfPermission(AddProductActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                        && ActivityCompat.checkSelfPermission(AddProductActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                                    takePhotoFromCamera();
                                }
                                else{
                                    ActivityCompat.requestPermissions(AddProductActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_CONSTANT);
                                }

                                break;
                        }
                    }
                });
        AlertDialog dialog = pictureDialog.show();
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        // The dialog has its own window, so the font is applied to it separately, after show() has
        // built its views.
        FontHelper.addFont(((ViewGroup) dialog.getWindow().getDecorView()), font);
    }

    /**
     * The output file is only named here, with a millisecond timestamp as its name; it is written
     * later by saveImage from the picked image's bitmap.
     */
    private void choosePhotoFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + IMAGE_DIRECTORY);
        // The result of mkdirs is ignored; an existing folder is fine.
        myDir.mkdirs();
        imageFilePath = new File(myDir, Calendar.getInstance().getTimeInMillis() + ".jpg").getAbsolutePath();
        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + IMAGE_DIRECTORY);
        myDir.mkdirs();
        File imageFile = new File(myDir, Calendar.getInstance().getTimeInMillis() + ".jpg");
        imageFilePath = imageFile.getAbsolutePath();
        // The camera app gets a content URI rather than a file path; getUriForFile throws
        // IllegalArgumentException if no provider with this authority covers the file.
        Uri photoURI = FileProvider.getUriForFile(this, "sample.artacomputer.com.childrenpark.fileprovider", imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case GALLERY_CONSTANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhotoFromGallery();
                }
                break;
            case CAMERA_CONSTANT:
                // The length check guards against an empty result when the permission request is
                // interrupted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        // A cancelled picker, camera or preview leaves mData and the file state unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    if (imageFilePath == null) {
                        Toast.makeText(this, R.string.tryAgain, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    //check image size
                    ParcelFileDescriptor picked = getContentResolver().openFileDescriptor(contentURI, "r");
                    long size = picked.getStatSize();
                    picked.close();

                    // Bytes are divided by 1024 with integer division: 614400 bytes gives 600,
                    // which is over 400, so the image is resized; 410000 bytes gives 400, which is
                    // not over 400, so it is kept at full size.
                    if (size / 1024 > 400) {
                        // Even small images are re-encoded into imageFilePath; the original
                        // gallery file is never uploaded directly.
                        path = saveImage(getResizedBitmap(bitmap, 1000), imageFilePath);
                    } else {
                        path = saveImage(bitmap, imageFilePath);
                    }
                    Intent imageIntent = new Intent(this, ShowImageForSendActivity.class);
                    imageIntent.putExtra("img", path);
                    startActivityForResult(imageIntent, ImageActivity);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAMERA) {

            // The camera wrote straight to imageFilePath through EXTRA_OUTPUT, so that file is
            // decoded and then rewritten in place.
            if (imageFilePath == null) {
                Toast.makeText(this, getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                return;
            }

            File file = new File(imageFilePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            long size = file.length();

            if (size / 1024 > 400) {
                path = saveImage(getResizedBitmap(bitmap, 1000), imageFilePath);
            } else {
                path = saveImage(bitmap, imageFilePath);
            }
            Intent imageIntent = new Intent(this, ShowImageForSendActivity.class);
            imageIntent.putExtra("img", path);
            startActivityForResult(imageIntent, ImageActivity);
        }
        else if (requestCode == ImageActivity) {
            // The preview returns a path in "img", and the value "0" means the image was not
            // accepted.
            if (!data.getStringExtra("img").equals("0")) {

                // Replaces any earlier picture so the list keeps at most one image after the
                // placeholder.
                if (mData.size() > 1) {
                    mData.remove(1);
                }
                mData.add(1, data.getStringExtra("img"));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Compresses the whole bitmap into memory at JPEG quality 100, writes it to filePath and asks
     * the media scanner to index it. Returns the absolute path, or "" when writing fails.
     */
    private String saveImage(Bitmap myBitmap, String filePath) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // The folder is made again in case it was removed between launch and result.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }
        try {
            File f = new File(filePath);
            // createNewFile returns false for an existing file, but FileOutputStream truncates it
            // anyway, so the camera's original capture is overwritten.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio. For example, 4000x3000
     * has a ratio of 1.333 and becomes 1000x750, while 3000x4000 has a ratio of 0.75 and becomes
     * 750x1000. A square image takes the else branch and becomes 1000x1000, and images smaller
     * than maxSize are enlarged.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Validates first, then switches the button to its spinner and posts the form asynchronously.
     * The seller id comes from shared preferences, or "" if it is absent.
     */
    private void addProductToServer() {
        if (!checkInputValidation())
            return;
        addButton.setProgress(1);
        String id = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyUserId), "");
        getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");
        AsyncHttpPost postRequest = new AsyncHttpPost("https://api.example/park/public/api/shop/add/new");
        MultipartFormDataBody body = new MultipartFormDataBody();
        // Index 1 exists here because checkInputValidation rejects a list with fewer than 2
        // entries.
        File file = new File(mData.get(1));
        body.addFilePart("pic", file);
        body.addStringPart("name", nameEditText.getText().toString());
        body.addStringPart("amount", numberEditText.getText().toString());
        body.addStringPart("price", priceEditText.getText().toString());
        body.addStringPart("seller_id", id);
        body.addStringPart("about", descriptionEditText.getText().toString());
        postRequest.setBody(body);
        Log.d("file", mData.get(1));
        // The callback runs off the UI thread, so every button update and finish() go through
        // runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeString(postRequest, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse source, final String result) {
                // A transport or HTTP failure arrives here; a 401 response also asks App to
                // refresh the token, and the user retries by tapping the error-state button.
                if (ex != null) {
                    if (source != null && source.code() == 401)
                        App.refreshToken(AddProductActivity.this);
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addButton.setErrorText(getString(R.string.tryAgain));
                            // Resetting to 0 and then setting -1 puts the button into its error
                            // state, which is wired to retry the upload.
                            addButton.setProgress(0);
                            addButton.setProgress(-1);
                        }
                    });
                    return;
                }

                // Only status 200 counts as success; any other status falls through to the error
                // state.
                if (source.code() == 200) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            MyToast.showToast(AddProductActivity.this, "محصول با موفقیت اضافه شد لطفا منتظر تایید بمانید");
                            addButton.setProgress(100);
                            addButton.setErrorText(getString(R.string.sent));
                            // Closes the screen after the success toast, so no second submit is
                            // possible from it.
                            finish();
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addButton.setErrorText(getString(R.string.tryAgain));
                            addButton.setProgress(0);
                            addButton.setProgress(-1);
                        }
                    });
                }
            }

        });
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time.
     * Trimming makes whitespace-only input count as empty, and amount and price are not checked
     * for number format.
     */
    private boolean checkInputValidation() {
        if(mData.size()<2){
            MyToast.showToast(this, getString(R.string.productPicShouldPick));
            return false;
        }
        if (nameEditText.getText().toString().trim().equals("")) {
            nameEditText.setError(getString(R.string.thisFeildShoudFill));
            return false;
        }
        if (descriptionEditText.getText().toString().trim().equals("")) {
            descriptionEditText.setError(getString(R.string.thisFeildShoudFill));
            return false;
        }
        if (numberEditText.getText().toString().trim().equals("")) {
            numberEditText.setError(getString(R.string.thisFeildShoudFill));
            return false;
        }
        if (priceEditText.getText().toString().trim().equals("")) {
            priceEditText.setError(getString(R.string.thisFeildShoudFill));
            return false;
        }
        return true;
    }
}
