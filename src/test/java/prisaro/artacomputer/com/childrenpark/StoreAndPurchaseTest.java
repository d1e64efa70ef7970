/*
 * Exercises the store, product, receipt, tour, library, book purchase and transaction screens
 * against the test server in `server`, whose balances, products and files the tests set and read
 * directly. Lists are read through their RecyclerView adapters: frame idles the main looper so
 * rows are laid out before item fetches a view holder, and refresh starts a pull-to-refresh by
 * calling the layout's listener. Purchases go either through a product's or tour's receipt screen,
 * or through the book stepper that purchase builds and complete finishes. Tests that change shared
 * state, such as approvals or the request queue, restore it in a finally block.
 */
package prisaro.artacomputer.com.childrenpark;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import prisaro.artacomputer.com.childrenpark.adapter.TransactionRecyclerAdapter;
import prisaro.artacomputer.com.childrenpark.utils.NumberFormatHelper;
import prisaro.artacomputer.com.childrenpark.view.activity.AddProductActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.LibraryActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.MainActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ProductActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.PurchaseProcessActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ReceiptActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.ShowImageForSendActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.StoreActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.TourActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.TourListActivity;
import prisaro.artacomputer.com.childrenpark.view.activity.TransactionActivity;
import prisaro.artacomputer.com.childrenpark.view.fragment.BookStoreFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.MyBooksFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.TransactionBuyFragment;
import prisaro.artacomputer.com.childrenpark.view.fragment.TransactionIncreaseAccountFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreAndPurchaseTest extends JobSupport {

    /**
     * Seeded accounts as email and password pairs, passed to home, tile and product.
     */
    private static final String[] ALI = {"ali@park.example", "ali1234"}, SARA = {"sara@park.example", "sara1234"},
            NEW = {"new@park.example", "new12345"};

    @Test
    public void storeListsNewestFirstAndRefreshesAndPages() throws Exception {
        StoreActivity store = tile(ALI, R.id.store, StoreActivity.class);
        RecyclerView list = store.findViewById(R.id.recyclerView);
        // The first page holds 18 rows, with the newest item first.
        await(() -> count(list) == 18);
        frame();
        assertEquals("اسباب بازی 21", text(item(list, 0), R.id.title));
        // persian converts the digits in the expected text to the form the screen shows.
        assertEquals(persian("26000 تومان"), text(item(list, 0), R.id.price));

        SwipeRefreshLayout refresher = store.findViewById(R.id.refresher);
        // The list is scrolled far down first, to show that the refresh empties it and reloads the
        // first page rather than appending to it.
        list.scrollBy(0, 100000);
        refresh(refresher);
        // The list is empty as soon as the refresh starts, before any answer.
        assertEquals(0, count(list));
        await(() -> count(list) == 18 && !refresher.isRefreshing());
        // settle lets any late page arrive; the count must still be 18, so no second page was
        // appended.
        settle();
        assertEquals(18, count(list));

        // Scrolling to the end loads the next page, bringing the count to at least 21 rows.
        list.scrollBy(0, 100000);
        await(() -> count(list) >= 21);
    }

    @Test
    public void storeWithNothingApprovedSaysNotFound() throws Exception {
        signIn(ALI[0], ALI[1]);
        // Unapproved products are hidden from the store; the finally block approves them all again
        // for the other tests.
        approveAll(false);
        try {
            StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
            await(() -> store.findViewById(R.id.notFound).getVisibility() == View.VISIBLE);
            assertEquals(0, count(store.findViewById(R.id.recyclerView)));
        } finally {
            approveAll(true);
        }
    }

    @Test
    public void productShowsItsDetailsAndItsTitleWhenTheBarCollapses() throws Exception {
        // Card 1 is the second-newest product.
        ProductActivity product = product(ALI, 1);
        assertEquals("Product number 20, made in the park workshop.", text(product, R.id.productDescription));
        assertEquals(persian("25000 تومان"), text(product, R.id.productPrice));
        assertEquals(persian("3"), text(product, R.id.productValue));
        assertEquals(persian("2018-02-21"), text(product, R.id.receiveDate));
        assertEquals("علی رضایی", text(product, R.id.sellerProduct));
        assertEquals(app().getString(R.string.exist), text(product, R.id.exist));
        assertEquals(1, ((ViewPager) product.findViewById(R.id.viewPager)).getAdapter().getCount());

        View title = product.findViewById(R.id.right_icon);
        // With the app bar expanded, the title icon is fully transparent. Collapsing the bar
        // without animation and letting a frame pass makes it opaque.
        frame();
        assertEquals(0f, title.getAlpha(), 0);
        ((AppBarLayout) product.findViewById(R.id.appBar)).setExpanded(false, false);
        frame();
        assertEquals(1f, title.getAlpha(), 0);
    }

    @Test
    public void buyingAProductTakesThePriceAndClosesTheReceipt() throws Exception {
        // The newest product, at 26000, is bought from a balance of 100000, leaving 74000.
        server.setBalance(SARA[0], 100000);
        ReceiptActivity receipt = receipt(product(SARA, 0));
        receipt.findViewById(R.id.payment).performClick();
        await(() -> app().getString(R.string.buySeccussful).equals(toast()));
        assertEquals(74000, server.user(SARA[0]).getLong("amount"));
        assertEquals(3, server.product("اسباب بازی 21").getInt("amount"));
        // The receipt closes itself only after a delay: it is still open right after the toast and
        // finished after two seconds of idling.
        assertFalse(receipt.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void aShortBalanceIsRefusedWithoutAsking() throws Exception {
        // With a zero balance the receipt refuses on the device: the toast is checked at once,
        // without waiting on any request.
        server.setBalance(NEW[0], 0);
        ReceiptActivity receipt = receipt(product(NEW, 1));
        receipt.findViewById(R.id.payment).performClick();
        assertEquals(app().getString(R.string.inventoryNotEnough), toast());
        // The book stepper refuses as well, so there is a second toast, and neither screen closes.
        PurchaseProcessActivity purchase = purchase("5", "20000").get();
        complete(purchase);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.inventoryNotEnough), toast());
        settle();
        assertFalse(receipt.isFinishing());
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void theServerRefusesWhatIsOwnedOrUnaffordable() throws Exception {
        signIn(ALI[0], ALI[1]);
        // Product 5 is already owned and tour 3 already booked, so each payment is refused and the
        // receipt closes with the refusal text.
        assertRefused(receipt(product("5")), R.string.buyBefore);
        TourActivity tour = Robolectric.buildActivity(TourActivity.class,
                new Intent(app(), TourActivity.class).putExtra("tourId", "3")).setup().get();
        await(() -> text(tour, R.id.tourName).length() > 0);
        assertRefused(receipt(tour), R.string.tourSubmitedBefor);

        // The book stepper closes itself after the same refusal.
        PurchaseProcessActivity purchase = purchase("1", "12000").get();
        complete(purchase);
        await(purchase::isFinishing);
        assertEquals(app().getString(R.string.buyBefore), toast());

        // With the balance at zero, a product the user doesn't own is refused, and its stored
        // amount stays 3.
        server.setBalance(ALI[0], 0);
        assertRefused(receipt(product("20")), R.string.inventoryNotEnough);
        assertEquals(3, server.product("Toy 20").getInt("amount"));
    }

    @Test
    public void addingAProductUploadsItToAwaitApproval() throws Exception {
        signIn(SARA[0], SARA[1]);
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        store.findViewById(R.id.fab).performClick();
        AddProductActivity add = open(AddProductActivity.class);
        // pickPicture sends the server's image file through the gallery and preview flow.
        pickPicture(add, server.file("pics/red.png"));
        ((EditText) add.findViewById(R.id.name)).setText("Kite");
        ((EditText) add.findViewById(R.id.description)).setText("A red kite.");
        ((EditText) add.findViewById(R.id.number)).setText("2");
        ((EditText) add.findViewById(R.id.price)).setText("9000");
        add.findViewById(R.id.add).performClick();
        await(add::isFinishing);
        assertEquals("محصول با موفقیت اضافه شد لطفا منتظر تایید بمانید", toast());
        JSONObject kite = server.product("Kite");
        // The new product is stored unapproved, priced as typed, owned by the signed-in user, and
        // with a non-empty picture file on the server.
        assertFalse(kite.getBoolean("approved"));
        assertEquals(9000, kite.getLong("price"));
        assertEquals(server.user(SARA[0]).getInt("id"), kite.getInt("seller_id"));
        assertTrue(server.file(kite.getString("pic")).length > 0);
    }

    @Test
    public void theProductFormWantsAPictureAndAName() throws Exception {
        AddProductActivity add = Robolectric.setupActivity(AddProductActivity.class);
        // Submitting without a picture only shows a toast. Once a picture is chosen, a name made
        // only of spaces is marked on the field.
        add.findViewById(R.id.add).performClick();
        assertEquals(app().getString(R.string.productPicShouldPick), toast());
        // The kept picture, read from the path pickPicture returns, is 1000 pixels wide.
        assertEquals(1000, BitmapFactory.decodeFile(pickPicture(add, bigPicture())).getWidth());
        EditText name = add.findViewById(R.id.name);
        name.setText("  ");
        add.findViewById(R.id.add).performClick();
        assertEquals(app().getString(R.string.thisFeildShoudFill), name.getError().toString());
    }

    @Test
    public void aTourIsListedShownAndBooked() throws Exception {
        server.setBalance(SARA[0], 100000);
        // Three tours are listed. Row 2 is opened, and its name, capacities and availability are
        // checked.
        RecyclerView list = tile(SARA, R.id.tour, TourListActivity.class).findViewById(R.id.recyclerView);
        await(() -> count(list) == 3);
        frame();
        assertEquals("Fablab day", text(item(list, 0), R.id.title));
        item(list, 2).performClick();
        TourActivity tour = open(TourActivity.class);
        await(() -> "تور جنگل".equals(text(tour, R.id.tourName)));
        assertEquals(persian("12 نفر"), text(tour, R.id.tourCapacity));
        assertEquals(persian("30 نفر"), text(tour, R.id.maxCapacity));
        assertEquals(app().getString(R.string.exist), text(tour, R.id.exist));
        ReceiptActivity receipt = receipt(tour);
        receipt.findViewById(R.id.payment).performClick();
        await(() -> app().getString(R.string.buySeccussful).equals(toast()));
        // The booking takes 50000 from the balance of 100000.
        assertEquals(50000, server.user(SARA[0]).getLong("amount"));
    }

    @Test
    public void aRefreshDropsTheTourPageItWaitsForWhetherItArrivesOrFails() throws Exception {
        TourListActivity tours = tile(ALI, R.id.tour, TourListActivity.class);
        RecyclerView list = tours.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresher = tours.findViewById(R.id.refresher);
        await(() -> count(list) == 3);
        String token = pref(R.string.shKeyToken);
        // Each pass starts a next-page load, first with the valid token and then with an invalid
        // one so that the load fails. It then restores the token and refreshes; either way the
        // late page must not be appended, leaving exactly 3 rows.
        for (String sent : new String[]{token, "expired"}) {
            prefs().edit().putString(app().getString(R.string.shKeyToken), sent).commit();
            tours.loadMore(); // as the list does when scrolled to its end
            prefs().edit().putString(app().getString(R.string.shKeyToken), token).commit();
            refresh(refresher);
            await(() -> count(list) == 3 && !refresher.isRefreshing());
            settle();
            assertEquals(3, count(list));
        }
    }

    @Test
    public void anUnknownTourOffersReload() throws Exception {
        signIn(ALI[0], ALI[1]);
        TourActivity tour = Robolectric.buildActivity(TourActivity.class,
                new Intent(app(), TourActivity.class).putExtra("tourId", "99")).setup().get();
        // For an id the server doesn't know, the screen ends up showing its reload button.
        await(() -> tour.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFullTourShowsNotAvailable() throws Exception {
        RecyclerView list = tile(ALI, R.id.tour, TourListActivity.class).findViewById(R.id.recyclerView);
        await(() -> count(list) == 3);
        frame();
        // Row 1 is a tour with no places left.
        item(list, 1).performClick();
        TourActivity tour = open(TourActivity.class);
        await(() -> "Museum visit".equals(text(tour, R.id.tourName)));
        assertEquals(app().getString(R.string.notExist), text(tour, R.id.exist));
    }

    @Test
    public void aBookIsBoughtThroughTheStepperAndJoinsMyBooks() throws Exception {
        // 47000 less the price of the book bought leaves 1000.
        server.setBalance(NEW[0], 47000);
        home(NEW).findViewById(R.id.library).performClick();
        ActivityController<LibraryActivity> library =
                Robolectric.buildActivity(LibraryActivity.class, nextStarted(LibraryActivity.class)).setup();
        TabLayout tabs = library.get().findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        RecyclerView books = fragment(library.get(), BookStoreFragment.class).findViewById(R.id.recyclerView);
        await(() -> count(books) == 18);
        frame();
        item(books, 2).performClick();
        PurchaseProcessActivity purchase = open(PurchaseProcessActivity.class);
        complete(purchase);
        await(() -> app().getString(R.string.buySeccussful).equals(toast()));
        assertEquals(1000, server.user(NEW[0]).getLong("amount"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(purchase.isFinishing());

        // Pausing and resuming the library makes My Books load again and show the new book.
        library.pause().resume();
        RecyclerView mine = fragment(library.get(), MyBooksFragment.class).findViewById(R.id.recyclerView);
        await(() -> count(mine) == 1);
        frame();
        assertEquals("Book 18", text(item(mine, 0), R.id.title));

        // Buying every book, each screen left before it closes itself: twenty owned books take two pages.
        server.setBalance(NEW[0], 1000000);
        for (int book = 1; book <= 20; book++) {
            ActivityController<PurchaseProcessActivity> order = purchase(String.valueOf(book), "1000");
            // shown is captured before completing, so the wait ends on this order's own toast and
            // not on an earlier one.
            int shown = ShadowToast.shownToastCount();
            complete(order.get());
            await(() -> ShadowToast.shownToastCount() > shown);
            order.pause().stop().destroy();
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        library.pause().resume();
        // My Books first loads 18 rows; scrolling to the end brings the count up to 20.
        await(() -> count(mine) == 18);
        frame();
        mine.scrollBy(0, 100000);
        await(() -> count(mine) == 20);
    }

    @Test
    public void leavingTheBookStoreOrTheTransactionsBeforeTheyAnswerDropsTheirRequests() throws Exception {
        MainActivity home = home(ALI);
        // The app's Volley queue, taken from MySingleton.
        RequestQueue queue = MySingleton.getInstance(app()).getRequestQueue();
        queue.stop(); // holds the screens' requests unanswered, as a slow server would
        try {
            home.findViewById(R.id.library).performClick();
            Robolectric.buildActivity(LibraryActivity.class, nextStarted(LibraryActivity.class)).setup().pause().stop().destroy();
            home.findViewById(R.id.transAction).performClick();
            Robolectric.buildActivity(TransactionActivity.class, nextStarted(TransactionActivity.class)).setup().pause().stop().destroy();
            int[] live = {0};
            // The filter only counts: ++live[0] < 0 is false, so nothing is cancelled here.
            // live[0] ends as the number of queued requests not already cancelled by the destroyed
            // screens, and it must be 0.
            queue.cancelAll(request -> !request.isCanceled() && ++live[0] < 0);
            assertEquals(0, live[0]);
        } finally {
            // Restarting the queue keeps the shared singleton working for later tests.
            queue.start();
        }
    }

    @Test
    public void transactionsShowTheBalanceTheOrdersAndPagedCharges() throws Exception {
        TransactionActivity transactions = tile(ALI, R.id.transAction, TransactionActivity.class);
        // The title shows the server's balance with converted digits.
        String balance = persian(server.user(ALI[0]).getString("amount") + " تومان");
        await(() -> balance.equals(text(transactions, R.id.title)));
        RecyclerView orders = fragment(transactions, TransactionBuyFragment.class).findViewById(R.id.recyclerView);
        // Four orders, newest first.
        await(() -> count(orders) == 4);
        frame();
        assertEquals("Fablab day", text(item(orders, 0), R.id.productName));

        ((TabLayout) transactions.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView charges = fragment(transactions, TransactionIncreaseAccountFragment.class).findViewById(R.id.recyclerView);
        await(() -> count(charges) == 18);
        frame();
        // Row 1 is a failed charge with a red background; row 0 is a successful one with white.
        assertEquals("1002", text(item(charges, 1), R.id.transActionId));
        assertEquals(app().getResources().getColor(R.color.red_error),
                ((ColorDrawable) item(charges, 1).findViewById(R.id.layout).getBackground()).getColor());
        assertEquals(app().getResources().getColor(R.color.white),
                ((ColorDrawable) item(charges, 0).findViewById(R.id.layout).getBackground()).getColor());
        // Rebinding the failed row's holder with position 0 must reset its background to white, so
        // a recycled row doesn't keep the red.
        RecyclerView.ViewHolder failed = charges.findViewHolderForAdapterPosition(1);
        ((TransactionRecyclerAdapter) charges.getAdapter()).onBindViewHolder(failed, 0);
        assertEquals(app().getResources().getColor(R.color.white),
                ((ColorDrawable) failed.itemView.findViewById(R.id.layout).getBackground()).getColor());
        charges.scrollBy(0, 100000);
        // Scrolling to the end adds one row, of view type 1, at position 18.
        await(() -> count(charges) == 19 && charges.getAdapter().getItemViewType(18) == 1);
    }

    private static MainActivity home(String[] user) throws Exception {
        return home(user[0], user[1]);
    }

    /**
     * Opens the main screen as the user, clicks a tile and returns the activity that the tile
     * started.
     */
    private static <T extends Activity> T tile(String[] user, int tile, Class<T> type) throws Exception {
        home(user).findViewById(tile).performClick();
        return open(type);
    }

    /**
     * Opens the store, waits for its first page and opens the card at this position. It then waits
     * until the product screen shows the same name, so its details have loaded.
     */
    private static ProductActivity product(String[] user, int card) throws Exception {
        RecyclerView list = tile(user, R.id.store, StoreActivity.class).findViewById(R.id.recyclerView);
        await(() -> count(list) == 18);
        frame();
        String name = text(item(list, card), R.id.title);
        item(list, card).performClick();
        ProductActivity product = open(ProductActivity.class);
        await(() -> name.equals(text(product, R.id.productName)));
        return product;
    }

    /**
     * Opens a product directly by its id, bypassing the store, and waits until any name is shown.
     */
    private static ProductActivity product(String id) throws Exception {
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent(app(), ProductActivity.class).putExtra("id", id)).setup().get();
        await(() -> text(product, R.id.productName).length() > 0);
        return product;
    }

    /**
     * Product and tour screens both open the receipt from a floating button with the same id.
     */
    private static ReceiptActivity receipt(Activity item) {
        item.findViewById(R.id.fab).performClick();
        return open(ReceiptActivity.class);
    }

    /**
     * Clicks pay, waits for the receipt to close, and checks that the latest toast holds the given
     * message.
     */
    private static void assertRefused(ReceiptActivity receipt, int message) throws Exception {
        receipt.findViewById(R.id.payment).performClick();
        await(receipt::isFinishing);
        assertEquals(app().getString(message), toast());
    }

    /**
     * Builds the book stepper directly with the extras it reads: the name "Book " plus the number,
     * the price and product id as text, and the type book.
     */
    private static ActivityController<PurchaseProcessActivity> purchase(String book, String price) {
        Intent intent = new Intent(app(), PurchaseProcessActivity.class).putExtra("name", "Book " + book)
                .putExtra("price", price).putExtra("productId", book).putExtra("type", "book");
        return Robolectric.buildActivity(PurchaseProcessActivity.class, intent).setup();
    }

    /**
     * The stepper's third child holds its buttons; the second of them completes the purchase.
     */
    private static void complete(PurchaseProcessActivity purchase) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) purchase.findViewById(R.id.stepperLayout)).getChildAt(2);
        buttons.getChildAt(1).performClick();
    }

    /** Picks the picture from the gallery and accepts it on the preview; returns the path of what was kept. */
    private static String pickPicture(AddProductActivity add, byte[] png) throws Exception {
        // The storage permission is granted first, so the gallery path runs without a prompt.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pictures = add.findViewById(R.id.recyclerView);
        frame();
        item(pictures, 0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the chooser dialog starts the gallery pick, which is asserted next.
        dialog.getListView().performItemClick(null, 0, 0);
        IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picture bytes are written to a file, and that file's URI is returned as the gallery
        // result.
        File picture = new File(add.getFilesDir(), "kite.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png);
        }
        shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The app then opens a preview for result. The preview is built from that intent and
        // accepted with its button, and its result is relayed back to the form by hand.
        IntentForResult shown = shadowOf(add).getNextStartedActivityForResult();
        ShowImageForSendActivity show = Robolectric.buildActivity(ShowImageForSendActivity.class, shown.intent).setup().get();
        show.findViewById(R.id.fab).performClick();
        shadowOf(add).receiveResult(shown.intent, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
        // After a picture is kept, the list has two rows.
        assertEquals(2, count(pictures));
        return shown.intent.getStringExtra("img");
    }

    private static void approveAll(boolean approved) throws Exception {
        // Products 1 to 21: odd numbers use the first name prefix and even ones "Toy ", matching
        // the seeded names.
        for (int i = 1; i <= 21; i++) server.product((i % 2 == 1 ? "اسباب بازی " : "Toy ") + i).put("approved", approved);
    }

    private static View fragment(AppCompatActivity activity, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the type, and fails the test if there
        // is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void refresh(SwipeRefreshLayout refresher) {
        // setRefreshing only shows the spinner. The listener, read from the private mListener
        // field, is called directly to start the reload as a pull gesture would.
        refresher.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresher, "mListener")).onRefresh();
    }

    private static void frame() {
        // Half a second on the main looper lets layout run, so view holders exist for item.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static View item(RecyclerView list, int position) {
        // Only rows already laid out have a holder, so callers run frame first; otherwise the null
        // holder makes this throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String persian(String text) {
        return NumberFormatHelper.toPersianNumber(text);
    }
}
