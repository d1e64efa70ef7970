/*
 * Previews an image file whose path arrives in the "img" extra and lets the user confirm it. The
 * floating button returns RESULT_OK to the caller with the same path under "img" and then closes.
 * The back icon goes through the normal back handling, which sets no result.
 */
package prisaro.artacomputer.com.childrenpark.view.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import prisaro.artacomputer.com.childrenpark.R;
import prisaro.artacomputer.com.childrenpark.utils.FontHelper;

public class ShowImageForSendActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_for_send);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.picture);
        ImageView imageView=(ImageView)findViewById(R.id.imageView);
        // decodeFile returns null when the file cannot be decoded, and the view is then left
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("img")));
        FloatingActionButton fab=(FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result=new Intent();
                // The path is echoed back unchanged, so the caller gets exactly the string it
                // sent.
                result.putExtra("img",getIntent().getStringExtra("img"));
                setResult(RESULT_OK,result);
                finish();
            }
        });
        ImageView back=(ImageView)findViewById(R.id.left_icon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                getString(R.string.fontName));
        FontHelper.addFont((ViewGroup) getWindow().getDecorView(), typeface);
    }
}
