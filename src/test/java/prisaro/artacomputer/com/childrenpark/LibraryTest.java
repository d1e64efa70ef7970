/*
 * Drives the library screens end to end under Robolectric: the library tabs, the owned-book list,
 * a book's expandable sections, a part's content rows, the zoomable picture and the game page.
 * When a test needs a user, it signs in through the real login screen. Screens are opened either
 * by clicking as a user would and taking the started intent, or by building the activity directly
 * with the extras it reads. Network answers arrive on the main looper, so checks that depend on
 * them wait through await. The row helper forces a layout so list rows exist before they are read
 * or clicked.
 */
package prisaro.artacomputer.com.childrenpark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import prisaro.artacomputer.com.childrenpark.view.activity.BookSectionActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.BookSubSectionActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.BookZoomAbleActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.LibraryActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ShowHtml5GameActivity;
import prisaro.artacomputer.com.childrenpark.view.fragment.BookStoreFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.MyBooksFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends JobSupport {

    /**
     * Base that every content URL checked below starts with.
     */
    private static final String HOST = "http://www.content-host.example/park/public/";

    /**
     * Opening the library from the home tile gives two tabs, owned books first and the store
     * second, with the first selected and the fragments in the same order.
     */
    @Test
    public void libraryTileOpensTwoTabs() throws Exception {
        LibraryActivity library = library("sara@park.example", "sara1234");
        TabLayout tabs = library.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("کتاب های من", tabs.getTabAt(0).getText());
        assertEquals("فروشگاه کتاب", tabs.getTabAt(1).getText());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(library.getSupportFragmentManager().getFragments().get(0) instanceof MyBooksFragment);
        assertTrue(library.getSupportFragmentManager().getFragments().get(1) instanceof BookStoreFragment);
    }

    @Test
    public void myBooksListsOwnedBooksWithPicturesAndOpensOne() throws Exception {
        RecyclerView books = myBooks(library("ali@park.example", "ali1234")).findViewById(R.id.recyclerView);
        // The list fills only after the server answers, so the count is awaited. Both rows'
        // pictures must then be the downloaded bitmaps, not placeholders.
        await(() -> books.getAdapter().getItemCount() == 2);
        assertEquals("Book 2", ((TextView) row(books, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("کتاب 1", ((TextView) row(books, 1).findViewById(R.id.title)).getText().toString());
        await(() -> served(row(books, 0).findViewById(R.id.image)) && served(row(books, 1).findViewById(R.id.image)));

        // Clicking the second row passes that book's id and name, as strings, to the section
        // screen.
        row(books, 1).performClick();
        Intent intent = nextStarted(BookSectionActivity.class);
        assertEquals("1", intent.getStringExtra("bookId"));
        assertEquals("کتاب 1", intent.getStringExtra("bookName"));
    }

    @Test
    public void sectionsExpandToPartsThatOpenContent() throws Exception {
        signIn("ali@park.example", "ali1234");
        // The title checked next comes from the bookName extra that book builds from the id.
        BookSectionActivity screen = book("1");
        assertEquals("کتاب 1", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        RecyclerView sections = screen.findViewById(R.id.recyclerView);
        // The adapter is set only once the sections arrive.
        await(() -> sections.getAdapter() != null);
        assertEquals(2, sections.getAdapter().getItemCount());
        assertEquals("Chapter 2", ((TextView) row(sections, 1).findViewById(R.id.section)).getText().toString());

        // Clicking a section inserts its parts below it. The count goes from 2 to 4, so the first
        // section has two parts, at positions 1 and 2.
        row(sections, 0).performClick();
        assertEquals(4, sections.getAdapter().getItemCount());
        assertEquals("Play", ((TextView) row(sections, 2).findViewById(R.id.subSection)).getText().toString());
        row(sections, 2).performClick();
        Intent intent = nextStarted(BookSubSectionActivity.class);
        assertEquals("2", intent.getStringExtra("subSectionId"));
        assertEquals("Play", intent.getStringExtra("subSectionName"));

        // A second click on the same section removes its parts again.
        row(sections, 0).performClick();
        assertEquals(2, sections.getAdapter().getItemCount());
    }

    @Test
    public void contentShowsTextPicturesGamesAndFiles() throws Exception {
        signIn("ali@park.example", "ali1234");
        // content(1) opens the first part of the first section, which holds a text row and a
        // picture row.
        RecyclerView rows = content(1);
        assertEquals(2, rows.getAdapter().getItemCount());
        String text = ((TextView) row(rows, 0).findViewById(R.id.textView)).getText().toString();
        assertTrue(text, text.startsWith("سلام بچه‌ها! This is the first page."));
        ImageView picture = row(rows, 1).findViewById(R.id.imageView);
        await(() -> served(picture));
        picture.performClick();
        // The zoom screen receives the full picture URL, base included.
        assertEquals(HOST + "pics/red.png", nextStarted(BookZoomAbleActivity.class).getStringExtra("image"));

        // content(2) opens the second part, which has a game row and a file row.
        rows = content(2);
        ImageView game = row(rows, 0).findViewById(R.id.imageView);
        // A game row shows the fixed game icon resource, not a downloaded picture.
        assertEquals(R.drawable.ic_game, shadowOf(game.getDrawable()).getCreatedFromResId());
        WebView file = row(rows, 1).findViewById(R.id.webView);
        assertEquals(HOST + "pics/orange.gif", shadowOf(file).getLastLoadedUrl());
        game.performClick();
        // open builds the game activity from the intent that the click started, as Android would.
        WebView page = open(ShowHtml5GameActivity.class).findViewById(R.id.webView);
        assertEquals(HOST + "games/puzzle.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pinchScalesAndDragMovesThePicture() throws Exception {
        // Built straight from an intent, without signing in, since the zoom screen only downloads
        // the picture.
        Intent intent = new Intent(app(), BookZoomAbleActivity.class).putExtra("image", HOST + "pics/blue.png");
        ImageView image = Robolectric.buildActivity(BookZoomAbleActivity.class, intent).setup().get().findViewById(R.id.imageView);
        // The MATRIX scale type shows that updateBounds has run, so the matrix read next holds
        // only the fit.
        await(() -> served(image) && image.getScaleType() == ImageView.ScaleType.MATRIX);
        float[] fit = values(image);

        // Fingers at (100, 100) and (200, 200) spread to (50, 50) and (250, 250). The distance
        // doubles and the midpoint stays at (150, 150). Scaling by 2 about 150 maps x to 2x - 150,
        // so the fit's offset t becomes 2t - 150.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 200);
        touch(image, MotionEvent.ACTION_MOVE, 50, 50, 250, 250);
        float[] zoomed = values(image);
        assertEquals(2 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 1e-3);
        assertEquals(2 * fit[Matrix.MSCALE_Y], zoomed[Matrix.MSCALE_Y], 1e-3);
        assertEquals(2 * fit[Matrix.MTRANS_X] - 150, zoomed[Matrix.MTRANS_X], 1e-3);

        // Both fingers lift. A new one-finger drag from (10, 10) to (40, 50) then moves the
        // picture by (30, 40) and leaves the scale unchanged.
        touch(image, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 250, 250);
        touch(image, MotionEvent.ACTION_UP, 50, 50);
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 40, 50);
        float[] moved = values(image);
        assertEquals(zoomed[Matrix.MSCALE_X], moved[Matrix.MSCALE_X], 1e-3);
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 1e-3);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 40, moved[Matrix.MTRANS_Y], 1e-3);
    }

    @Test
    public void userWithoutBooksSeesNotFound() throws Exception {
        // A user who owns no books gets the not-found view and an empty adapter.
        View myBooks = myBooks(library("new@park.example", "new12345"));
        await(() -> myBooks.findViewById(R.id.notFound).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) myBooks.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void myBooksReloadAfterANetworkErrorLoadsTheBooks() throws Exception {
        // Opened without signing in, so the owned-books load fails and reload appears. After
        // signing in, pressing reload loads the two books and hides the button.
        View myBooks = myBooks(Robolectric.setupActivity(LibraryActivity.class));
        View reload = myBooks.findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        signIn("ali@park.example", "ali1234");
        reload.performClick();
        await(() -> ((RecyclerView) myBooks.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void anOwnedBookWithoutSectionsSaysNotFound() throws Exception {
        signIn("sara@park.example", "sara1234");
        // Book 4 has no sections for this user, so the section screen shows not-found.
        BookSectionActivity screen = book("4");
        await(() -> screen.findViewById(R.id.notFound).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unreadableBookOffersReloadThenSaysNotOwned() throws Exception {
        // With no one signed in, book 3 fails to load and offers reload, without a toast.
        BookSectionActivity screen = book("3");
        View reload = screen.findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        assertNull("an unsigned request is refused, not a network error", toast());

        // After signing in as a user who does not own book 3, reload ends in not-found, hides the
        // reload button and never sets an adapter.
        signIn("ali@park.example", "ali1234");
        reload.performClick();
        await(() -> screen.findViewById(R.id.notFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reload.getVisibility());
        assertNull(((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter());

        // Opening part 5 directly also ends in not-found.
        Intent intent = new Intent(app(), BookSubSectionActivity.class).putExtra("subSectionId", "5");
        Activity part = Robolectric.buildActivity(BookSubSectionActivity.class, intent).setup().get();
        await(() -> part.findViewById(R.id.notFound).getVisibility() == View.VISIBLE);
    }

    /**
     * Reaches the library as a user does: sign in, open home, click the library tile, then build
     * the activity that the click asked for.
     */
    private LibraryActivity library(String email, String password) throws Exception {
        signIn(email, password);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        home.findViewById(R.id.library).performClick();
        return open(LibraryActivity.class);
    }

    private static View myBooks(LibraryActivity library) {
        // Fragment 0 is the owned-books page, as the first test checks.
        return library.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private static BookSectionActivity book(String id) {
        // The name is built from the id, so checking the title also checks which book was opened.
        Intent intent = new Intent(app(), BookSectionActivity.class).putExtra("bookId", id).putExtra("bookName", "کتاب " + id);
        return Robolectric.buildActivity(BookSectionActivity.class, intent).setup().get();
    }

    /**
     * Opens book 1, expands its first section and clicks the row at the given position, where 1
     * and 2 are that section's parts. It then opens the content screen the click started and waits
     * for its adapter.
     */
    private static RecyclerView content(int position) throws Exception {
        RecyclerView sections = book("1").findViewById(R.id.recyclerView);
        await(() -> sections.getAdapter() != null);
        row(sections, 0).performClick();
        row(sections, position).performClick();
        RecyclerView rows = open(BookSubSectionActivity.class).findViewById(R.id.recyclerView);
        await(() -> rows.getAdapter() != null);
        return rows;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out the list at 480 x 4000 binds its rows before they are looked
        // up. A position outside that area has no view holder, and reading itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The stand-in's pictures are 16 px wide; the placeholder and error drawables 48 px. */
    private static boolean served(ImageView image) {
        Drawable d = image.getDrawable();
        // Any drawable that is not a bitmap, such as a plain resource drawable, counts as not yet
        // served.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16;
    }

    private static float[] values(ImageView image) {
        // The nine values in Matrix order, read with indexes such as MSCALE_X and MTRANS_X.
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return v;
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds an x and a y for each pointer. Pointer i gets id i, so the second pair is
        // pointer 1, which matches the index shifted into ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The event goes through dispatchTouchEvent, so the
        // activity's touch listener sees it as it would a real touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
