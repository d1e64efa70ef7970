/*
 * Shows the signed-in user's profile and lets them edit it. getUserInfo fills the form from a
 * Volley GET, and editUserInfoWithImage sends the form back as a multipart POST. A new photo goes
 * through a chain of steps: the picture dialog, a permission check, then the gallery or camera
 * with imageFilePath already set. onActivityResult then re-encodes the image into that file and
 * hands it to ShowImageForSendActivity, whose returned path becomes finalImagePath. The user id
 * and token come from shared preferences. Volley requests carry TAG so leaving the screen cancels
 * them.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.comix.overwatch.HiveProgressView;
import com.hkm.ui.processbutton.iml.ActionProcessButton;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.squareup.picasso.Picasso;

import prisaro.artacomputer.com.childrenpark.App;
import prisaro.artacomputer.com.childrenpark.MySingleton;
import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.AppBarStateChangeListener;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;
import prisaro.artacomputer.com.childrenpark.utils.MyToast;
import prisaro.artacomputer.com.childrenpark.view.fragment.ChangePasswordFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity {
    /**
     * Used as the Volley request tag, so onBackPressed can cancel exactly the requests this screen
     * queued.
     */
    private final String TAG = getClass().getName();
    private Spinner gender;
    /**
     * Request codes for startActivityForResult. They live on a separate channel from the
     * permission codes below, so the shared value 1 never collides.
     */
    private final int GALLERY = 1, CAMERA = 2, ImageActivity = 3;
    /**
     * Request codes for requestPermissions, matched in onRequestPermissionsResult to resume the
     * action the user picked.
     */
    private static final int GALLERY_CONSTANT = 0, CAMERA_CONSTANT = 1;
    private static final String IMAGE_DIRECTORY = "/prisaRo";
    /**
     * Target JPEG path chosen just before the gallery or camera is launched and read back in
     * onActivityResult. It is not kept in saved instance state, so it is null if the activity was
     * recreated while the other app was open; both result branches check for that.
     */
    private String imageFilePath;
    private ImageView reloadImageView;
    private CoordinatorLayout imageLayout;
    private FrameLayout mainLayout;
    private HiveProgressView progressView;
    private EditText name, lastName, fatherName, mobileNumber, homeNumber, address;
    private TextView userCode, nationalCode, birthday;
    private CircleImageView profileImage;
    private ActionProcessButton editButton;
    /**
     * Path of the image confirmed in the preview screen. An empty string means no new photo, and
     * the save request then sends no "pic" part.
     */
    private String finalImagePath = "";

    /**
     * Looks up every view and attaches the listeners first. getUserInfo runs last because its
     * callbacks write into the fields assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);


        // The app font, loaded from the asset named by a string resource and applied to the
        // spinner items and the whole window below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.profile));

        ImageView rightIcon = findViewById(R.id.right_icon);
        rightIcon.setImageResource(R.drawable.ic_profile);

        imageLayout = findViewById(R.id.imageLayout);
        mainLayout = findViewById(R.id.mainLayout);
        progressView = findViewById(R.id.progressView);
        reloadImageView = findViewById(R.id.reload);
        // The reload icon is shown only after a failed load and simply repeats the same GET.
        reloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo();
            }
        });
        name = findViewById(R.id.name);
        lastName = findViewById(R.id.lastName);
        fatherName = findViewById(R.id.fatherName);
        nationalCode = findViewById(R.id.nationalCode);
        mobileNumber = findViewById(R.id.mobileNumber);
        homeNumber = findViewById(R.id.homeNumber);
        address = findViewById(R.id.address);
        userCode = findViewById(R.id.userCode);
        editButton = findViewById(R.id.editButton);
        gender = findViewById(R.id.gender);
        // The array order fixes the spinner indexes: position 0 is read and written as "male" and
        // position 1 as "female", both when loading and when saving.
        final String[] gendersData = {getString(R.string.boy), getString(R.string.girl)};
        final ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, gendersData) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView,
                                        @NonNull ViewGroup parent) {
                // Casting to TextView relies on the dropdown item layout's root being a TextView.
                // The same size and font are applied to the closed view in getView.
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTextSize(14);
                ((TextView) v).setTypeface(typeface);
                return v;
            }

            @Override
            public @NonNull
            View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(14);
                ((TextView) v).setTypeface(typeface);
                return v;
            }
        };
        gender.setPopupBackgroundResource(R.color.white);
        gender.setAdapter(genderAdapter);

        // ENDLESS mode shows an indeterminate animation while progress is between 0 and 100. The
        // normal-state and error-state clicks both start the same submission, so tapping after a
        // failure retries.
        editButton.setMode(ActionProcessButton.Mode.ENDLESS);
        editButton.setOnClickNormalState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUserInfoWithImage();
            }
        }).build();
        editButton.setOnErrorClickState(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editUserInfoWithImage();
            }
        }).build();

        TextView changePassword = findViewById(R.id.changePassword);

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password change runs in its own dialog fragment and does not touch this
                // form.
                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                changePasswordFragment.show(fragmentManager, "");
            }
        });
        AppBarLayout appBarLayout = findViewById(R.id.appBar);
        // Fades the avatar area out when the app bar is fully collapsed and back in for any other
        // state. animate() interpolates rather than jumping.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state.equals(State.COLLAPSED)) {
                    imageLayout.animate().alpha(0);
                } else {
                    imageLayout.animate().alpha(1);
                }
            }
        });
        birthday = findViewById(R.id.birthDate);
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarDialog();
            }
        });

        ImageView leftIcon = findViewById(R.id.left_icon);
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        profileImage = findViewById(R.id.profileImage);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        // Applies the font to every view in the window. This covers only the views that already
        // exist; the picture dialog makes its own call later.
        FontHelper.addFont((ViewGroup) this.getWindow().getDecorView(), typeface);

        getUserInfo();
    }

    /**
     * The birthday is chosen on the Persian calendar. The result is written as year/month/day with
     * no zero padding, so the 3rd of month 5 of 1370 becomes "1370/5/3". That text is what the
     * save request sends.
     */
    private void showCalendarDialog() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        PersianDatePickerDialog picker = new PersianDatePickerDialog(this)
                .setPositiveButtonString("\u0628\u0627\u0634\u0647")
                .setNegativeButton("\u0628\u06cc\u062e\u06cc\u0627\u0644")
                .setTodayButtonVisible(true)
                .setMaxYear(-1).setMinYear(1300)
                .setActionTextColor(Color.GRAY)
                .setTypeFace(typeface)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Overwrites the "----/--/--" placeholder that editUserInfoWithImage
                        // treats as unset.
                        birthday.setText(String.valueOf(persianCalendar.getPersianYear()) + '/' +
                                String.valueOf(persianCalendar.getPersianMonth()) + '/' +
                                String.valueOf(persianCalendar.getPersianDay()));
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
        picker.show();
    }

    /**
     * Offers the gallery (item 0) and the camera (item 1). Each choice first makes sure the needed
     * runtime permissions are held. If they are missing, the flow continues in
     * onRequestPermissionsResult instead of here.
     */
    public void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        String[] pictureDialogItems = {
                getString(R.string.chooseFromGallery),
                getString(R.string.takePicWithCamera)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Only the storage permission is needed here, because the picked
                                // image is re-encoded into a file under external storage.
                                if (ActivityCompat.checkSelfPermission(UserProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserProfileActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_CONSTANT);
                                } else {
                                    choosePhotoFromGallery();
                                }
                                break;
                            case 1:
                                // The camera needs both permissions. If either is missing, both
                                // are requested together, in the order that
                                // onRequestPermissionsResult checks.
                                if (ActivityCompat.checkSelfPermission(UserProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(UserProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserProfileActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_CONSTANT);
                                } else {
                                    takePhotoFromCamera();
                                }
                                break;
                        }
                    }
                });
        // The font is applied after show() because the dialog's window decor only holds the list
        // views once it is displayed.
        AlertDialog dialog = pictureDialog.show();
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) dialog.getWindow().getDecorView(), typeface);

    }

    /**
     * Reserves a new target file before the picker opens. The picked image is later decoded and
     * saved there by onActivityResult.
     */
    private void choosePhotoFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + IMAGE_DIRECTORY);
        myDir.mkdirs();
        // The name is the current time in milliseconds, such as 1525000000000.jpg, so each pick
        // writes a new file rather than overwriting an older one.
        imageFilePath = myDir.getAbsolutePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        startActivityForResult(galleryIntent, GALLERY);
    }

    /**
     * The camera app writes straight into a file under the same directory. The path is kept in
     * imageFilePath, because the camera returns no data for this file.
     */
    private void takePhotoFromCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        String root = Environment.getExternalStorageDirectory().toString();
        File mediaStorageDir = new File(root + IMAGE_DIRECTORY);

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        File imageFile = new File(mediaStorageDir, Calendar.getInstance().getTimeInMillis() + ".jpg");
        imageFilePath = imageFile.getAbsolutePath();
        Log.d("imageFile", imageFilePath + " d");

        // EXTRA_OUTPUT with a FileProvider content URI makes the camera save the full-size picture
        // into imageFile instead of returning a thumbnail. The authority string has to match the
        // provider declared for the app.
        Uri photoURI = FileProvider.getUriForFile(this, "appdev.artacomputer.com.childrenpark.fileprovider", imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        startActivityForResult(intent, CAMERA);
    }

    /**
     * Resumes the pending action only when the permissions were granted. On denial or an empty
     * result (an interrupted request) nothing happens and the user must pick again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case GALLERY_CONSTANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhotoFromGallery();
                }
                break;
            case CAMERA_CONSTANT:
                // Index 0 is CAMERA and index 1 is WRITE_EXTERNAL_STORAGE, following the array
                // passed in showPictureDialog. Both must be granted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                }
                break;
        }
    }

    /**
     * Handles three results in order: gallery or camera output is normalised into a JPEG at
     * imageFilePath and passed to the preview screen, and the preview's answer sets
     * finalImagePath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any of the three screens leaves the current state untouched, including an
        // existing finalImagePath.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // Without a reserved target path there is nowhere to write the copy, so the
                    // user is asked to try again.
                    if (imageFilePath != null) {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        // The byte size of the picked content is read through a file descriptor,
                        // because a content URI has no direct file path. It is compared with the
                        // same threshold as the camera branch.
                        ParcelFileDescriptor picked = getContentResolver().openFileDescriptor(contentURI, "r");
                        long size = picked.getStatSize();
                        picked.close();
                        String path;
                        // Integer KiB division gives a threshold just above 400 KiB: 409600 bytes
                        // yields 400 and is saved as is, while 410624 bytes yields 401 and is
                        // scaled so its longer side is 1000 px.
                        if (size / 1024 > 400)
                            path = saveImage(getResizedBitmap(bitmap, 1000), imageFilePath);
                        else
                            path = saveImage(bitmap, imageFilePath);
                        // The saved copy is shown in a preview screen. Its result comes back under
                        // ImageActivity.
                        Intent intent = new Intent(this, ShowImageForSendActivity.class);
                        intent.putExtra("img", path);
                        startActivityForResult(intent, ImageActivity);
                    } else
                        Toast.makeText(this, R.string.tryAgain, Toast.LENGTH_SHORT).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAMERA) {
            // Same recreation case as the gallery branch: the camera wrote to a path this instance
            // no longer knows.
            if (imageFilePath == null) {
                Toast.makeText(this, getString(R.string.tryAgain), Toast.LENGTH_SHORT).show();
                return;
            }
            File file = new File(imageFilePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes the photo the camera wrote. The same file is then overwritten by saveImage
            // with the possibly scaled, re-encoded JPEG.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);

            String path;
            // file.length() is read before saveImage rewrites the file, so the check uses the
            // camera's original size.
            if (file.length() / 1024 > 400)
                path = saveImage(getResizedBitmap(bitmap, 1000), imageFilePath);
            else
                path = saveImage(bitmap, imageFilePath);
            Intent intent = new Intent(this, ShowImageForSendActivity.class);
            intent.putExtra("img", path);
            startActivityForResult(intent, ImageActivity);

        } else if (requestCode == ImageActivity) {
            // Any returned "img" value other than "0" is taken as the chosen image. It becomes the
            // path uploaded on save and is decoded straight into the avatar view.
            if (!data.getStringExtra("img").equals("0")) {
                finalImagePath = data.getStringExtra("img");
                profileImage.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("img")));
            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes it to filePath and
     * returns its absolute path. On an IOException it returns "", which then travels on to the
     * preview screen as the path.
     */
    private String saveImage(Bitmap myBitmap, String filePath) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(filePath);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            // Registers the new file with the media scanner so gallery apps can list it. There is
            // no completion callback.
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
     * Scales so the longer side equals maxSize and keeps the aspect ratio. For 4000x3000 the ratio
     * is 1.333, giving 1000x750. For 3000x4000 the ratio is 0.75, giving 750x1000, and a square
     * goes through the else branch to 1000x1000. Images smaller than maxSize would be enlarged,
     * but the callers only pass images over 400 KiB.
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
     * Hides the form and the reload icon and shows the spinner until the GET finishes. Success
     * shows the form again; failure shows the reload icon, which calls this method again.
     */
    private void getUserInfo() {
        reloadImageView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // The user id goes into the URL path and the token into the query string. Both default to
        // "" when nothing is stored.
        String userId = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyUserId), "");
        String token = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.parkapp.example/park/public/api/user/get/" + userId + "?token=" + token,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mainLayout.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        try {
                            // Only the first element of "data" is read. A missing key throws
                            // JSONException, which leaves the remaining fields unfilled while the
                            // form stays visible.
                            JSONObject jsonObject = response.getJSONArray("data").getJSONObject(0);
                            name.setText(jsonObject.getString("firstname"));
                            lastName.setText(jsonObject.getString("lastname"));
                            fatherName.setText(jsonObject.getString("father_name"));
                            mobileNumber.setText(jsonObject.getString("mobile"));
                            homeNumber.setText(jsonObject.getString("phone"));
                            nationalCode.setText(jsonObject.getString("national_number"));
                            birthday.setText(jsonObject.getString("birthday"));
                            address.setText(jsonObject.getString("address"));
                            userCode.setText(jsonObject.getString("email"));
                            // Android's org.json getString returns the text "null" for a JSON
                            // null, so an unset gender keeps the spinner's default. Any value
                            // other than "male" selects position 1.
                            if (!jsonObject.getString("gender").equals("null"))
                                if (jsonObject.getString("gender").equals("male"))
                                    gender.setSelection(0);
                                else
                                    gender.setSelection(1);

                            // "picture" holds a path relative to the server's public root. Picasso
                            // loads it asynchronously, with placeholder and error drawables.
                            Picasso.get().load("http://www.parkapp.example/park/public/" + jsonObject.getString("picture")).placeholder(R.drawable.placeholder).error(R.drawable.error).into(profileImage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                reloadImageView.setVisibility(View.VISIBLE);
                try {
                    // A 401 hands off to App.refreshToken. When no HTTP response arrived, for
                    // example a timeout or no connection, networkResponse is null, and the
                    // resulting NullPointerException is turned into the network error toast. Other
                    // status codes only show the reload icon.
                    if (error.networkResponse.statusCode == 401) {
                        App.refreshToken(UserProfileActivity.this);
                    }
                } catch (NullPointerException e) {
                    MyToast.showToast(UserProfileActivity.this, getString(R.string.networkError));
                }

            }
        });
        // Each attempt waits 15 s. Because retry() rethrows at once, Volley gives up after the
        // first failure despite the reported count of 10.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 15000;

            }

            @Override
            public int getCurrentRetryCount() {
                return 10;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Lets onBackPressed cancel this request, so its callbacks never run against a finished
        // activity.
        jsonObjectRequest.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Checks the fields in a fixed order and stops at the first empty one, so only one error shows
     * at a time. National code and user code are display-only and are not sent.
     */
    private void editUserInfoWithImage() {
        Log.d("comeHere", "editUserInfoWithImage");
        if (name.getText().toString().trim().equals("")) {
            name.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        if (lastName.getText().toString().trim().equals("")) {
            lastName.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        if (fatherName.getText().toString().trim().equals("")) {
            fatherName.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        // The birthday is a TextView that holds the "----/--/--" placeholder until a date is
        // picked or loaded, so it is compared against that text instead of "".
        if (birthday.getText().toString().trim().equals("----/--/--")) {
            birthday.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        if (mobileNumber.getText().toString().trim().equals("")) {
            mobileNumber.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        if (homeNumber.getText().toString().trim().equals("")) {
            homeNumber.setError(getString(R.string.thisFeildShoudFill));
            return;
        }
        if (address.getText().toString().trim().equals("")) {
            address.setError(getString(R.string.thisFeildShoudFill));
            return;
        }

        // Any value between 0 and 100 starts the endless animation while the POST runs.
        editButton.setProgress(1);
        String userId = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyUserId), "");
        String token = getSharedPreferences(getString(R.string.userInfoShared), MODE_PRIVATE).getString(getString(R.string.shKeyToken), "");
        AsyncHttpPost post = new AsyncHttpPost("https://www.parkapp.example/park/public/api/update/user?token=" + token);
        MultipartFormDataBody body = new MultipartFormDataBody();
        // The photo is attached only when one was confirmed in the preview. Otherwise the server
        // receives the text fields alone.
        if (!finalImagePath.equals(""))
            body.addFilePart("pic", new File(finalImagePath));
        body.addStringPart("firstname", name.getText().toString());
        body.addStringPart("lastname", lastName.getText().toString());
        body.addStringPart("father_name", fatherName.getText().toString());
        body.addStringPart("phone", homeNumber.getText().toString());
        body.addStringPart("mobile", mobileNumber.getText().toString());
        body.addStringPart("birthday", birthday.getText().toString());
        body.addStringPart("address", address.getText().toString());
        // Maps the spinner index back to the strings the GET returns, matching the gendersData
        // order.
        if (gender.getSelectedItemPosition() == 0)
            body.addStringPart("gender", "male");
        else
            body.addStringPart("gender", "female");
        body.addStringPart("id", userId);
        post.setBody(body);
        // AsyncHttpClient calls onCompleted off the main thread, so every view change below goes
        // through runOnUiThread.
        AsyncHttpClient.getDefaultInstance().executeString(post, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {
                // A transport failure may still carry a response. If that response is a 401, the
                // token refresh runs as well. The button always moves to its error state so the
                // next tap resubmits.
                if (e != null) {
                    e.printStackTrace();
                    if (source != null && source.code() == 401)
                        App.refreshToken(UserProfileActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editButton.setErrorText(getString(R.string.tryAgain));
                            editButton.setProgress(0);
                            editButton.setProgress(-1);
                        }
                    });
                    return;
                }
                // Only an HTTP 200 counts as saved. The screen then closes, and the profile is not
                // re-fetched here.
                if (source.code() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editButton.setProgress(100);
                            editButton.setErrorText(getString(R.string.sent));
                            finish();
                        }
                    });

                } else {
                    // Any other status, including a 401 that completed normally, shows the retry
                    // text without refreshing the token.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editButton.setErrorText(getString(R.string.tryAgain));
                            editButton.setProgress(0);
                            editButton.setProgress(-1);
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels the outstanding Volley requests tagged TAG after the activity finishes, so their
     * listeners do not touch its views. The multipart POST is sent through a different client and
     * is not cancelled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MySingleton.getInstance(this).getRequestQueue().cancelAll(TAG);
    }
}
