/*
 * Robolectric tests of the notes tab of MainActivity. setUp starts the NewsServer, launches
 * MainActivity, opens the tab with llAddNote and keeps the view of the fragment tagged
 * "addNoteFragment". The tests cover login gating, then adding, editing and deleting a note
 * through AddNoteActivity and the list. They also switch calendar days, cancel a delete, keep each
 * user's notes separate and search through SearchNoteActivity. The remaining tests rebuild the
 * tab's view and leave before a delete's result arrives. The helpers build activities from the
 * intents MainActivity starts. list() measures the RecyclerView each time it is called, and
 * titles() reads the tvTitle texts of the rows currently shown.
 */
package com.yt.lottery.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.yt.lottery.AppTestHelper;
import com.yt.lottery.R;
import com.yt.lottery.activity.MainActivity;

import event.EventLoginSuccess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import newsapi.NewsServer;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ui.activities.LoginActivity;

import user.UserConfig;

import wy.note.SearchNoteActivity;
import wy.utils.DateUtils;

/**
 * The 记事本 tab of the main screen: the day's notes of the logged-in user, added, edited and
 * deleted through AddNoteActivity and the list, and the note search it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private NewsServer server;
    private MainActivity main;
    /**
     * The tab's root view, which every row and button lookup goes through; it is replaced when a
     * test rebuilds the fragment's view.
     */
    private View notes;

    @Before
    public void setUp() throws IOException {
        // the home tab loads its news from the stand-in
        server = AppTestHelper.startNewsServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is looked up only after the tap and a settle, so it must exist by then.
        main.findViewById(R.id.llAddNote).performClick();
        AppTestHelper.settle();
        notes = main.getSupportFragmentManager().findFragmentByTag("addNoteFragment").getView();
    }

    @After
    public void tearDown() {
        AppTestHelper.stopNewsServer(server);
    }

    @Test
    public void addEditDeleteAndLogout() {
        // While no one is signed in, llLogin is shown, and both llLogin and llAdd start
        // LoginActivity.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.llLogin).getVisibility());
        notes.findViewById(R.id.llLogin).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        notes.findViewById(R.id.llAdd).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Once signed in, llLogin is hidden and the new user's day has no notes.
        login("13800000001");
        assertEquals(View.GONE, notes.findViewById(R.id.llLogin).getVisibility());
        assertEquals(Collections.emptyList(), titles());

        notes.findViewById(R.id.llAdd).performClick();
        // open builds the tab's own AddNoteActivity from the intent that MainActivity just
        // started.
        AddNoteActivity add = open(next());
        save(add, "双色球", "买两注");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("双色球"), titles());

        // Tapping a row opens the edit screen with the note's body already filled in.
        row(0).performClick();
        AddNoteActivity edit = open(next());
        assertEquals("买两注", ((EditText) edit.findViewById(R.id.etDesc)).getText().toString());
        save(edit, "大乐透", "买两注");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("大乐透"), titles());

        // A long press raises the confirm dialog; its positive button deletes the note.
        row(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestHelper.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), titles());

        // llMine and then llExit log the user out, and the tab shows llLogin again.
        main.findViewById(R.id.llMine).performClick();
        main.findViewById(R.id.llExit).performClick();
        AppTestHelper.settle();
        assertEquals(View.VISIBLE, notes.findViewById(R.id.llLogin).getVisibility());
    }

    @Test
    public void blankFieldsOtherDaysCancelAndOtherUsers() {
        login("13800000002");
        notes.findViewById(R.id.llAdd).performClick();
        AddNoteActivity add = open(next());
        // A title of only spaces and a body of only spaces each get their own message, and the
        // screen stays open after both.
        save(add, "  ", "买两注");
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        save(add, "双色球", "  ");
        assertEquals("请填写记录", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        save(add, "双色球", "买两注");
        assertEquals(Arrays.asList("双色球"), titles());

        // another day has none; 今天 goes back to the note
        LocalDate today = LocalDate.now();
        // Picks a day in the current month: yesterday, or tomorrow when today is the 1st. For
        // example, on the 1st it picks the 2nd.
        findDay(notes, today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1)).performClick();
        AppTestHelper.settle();
        assertEquals(Collections.emptyList(), titles());
        // llTarget brings the list back to today's notes.
        notes.findViewById(R.id.llTarget).performClick();
        AppTestHelper.settle();
        assertEquals(Arrays.asList("双色球"), titles());

        // cancelling the confirm keeps the note
        row(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要删除这条记录？", shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog without deleting anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestHelper.settle();
        assertEquals(Arrays.asList("双色球"), titles());

        // another user sees none of them
        login("13800000003");
        assertEquals(Collections.emptyList(), titles());
    }

    @Test
    public void searchFromTheTabAndEditAResult() {
        login("13800000004");
        add("双色球", "买两注");
        notes.findViewById(R.id.llSearch).performClick();
        // The search screen is built from the intent that the tab's llSearch started.
        SearchNoteActivity search = Robolectric.buildActivity(SearchNoteActivity.class, next()).setup().get();
        assertEquals(Arrays.asList("双色球"), search(search, "双色"));

        ListView results = search.findViewById(R.id.listview);
        results.performItemClick(null, 0, 0);
        // A search result opens wy.note.AddNoteActivity, not the tab's own AddNoteActivity used
        // elsewhere in this class.
        wy.note.AddNoteActivity edit = Robolectric.buildActivity(wy.note.AddNoteActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("买两注", ((EditText) edit.findViewById(R.id.etDesc)).getText().toString());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("大乐透");
        edit.findViewById(R.id.ivSave).performClick();
        AppTestHelper.settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit made from the search screen shows up in the tab's list once it has settled.
        assertEquals(Arrays.asList("大乐透"), titles());
    }

    @Test
    public void searchMatchesTitleOrBodyOfOwnNotesOnly() {
        login("13800000005");
        // This note, owned by the first user, matches the keyword but must not be found by the
        // second user.
        add("双色球", "别人的");
        login("13800000006");
        add("双色球", "买两注");
        // This note matches only through its body, so the search looks at both title and body.
        add("记账", "本周买了双色球");
        add("买菜", "白菜");
        SearchNoteActivity search = Robolectric.buildActivity(SearchNoteActivity.class).setup().get();
        // A keyword of only spaces is rejected before any search runs.
        search(search, "  ");
        assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
        List<String> found = search(search, "双色球");
        // The order of the results is not fixed, so the list is sorted before comparing.
        Collections.sort(found);
        assertEquals(Arrays.asList("双色球", "记账"), found);
        // llNull is hidden while there are results and shown when there are none.
        assertEquals(View.GONE, search.findViewById(R.id.llNull).getVisibility());
        assertEquals(Collections.emptyList(), search(search, "福彩"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.llNull).getVisibility());

        // Logging out straight through UserConfig makes the next search ask for a login.
        UserConfig.INSTANCE.logout();
        search(search, "双色球");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewMadeAgainReusedRowAndLogoutClearsTheRows() {
        FragmentManager pages = main.getSupportFragmentManager();
        Fragment fragment = pages.findFragmentByTag("addNoteFragment");
        // Detaching and attaching gives the fragment a new view, so notes must be read again or
        // the lookups would hit the old view.
        pages.beginTransaction().detach(fragment).commitNow();
        pages.beginTransaction().attach(fragment).commitNow();
        notes = fragment.getView();
        login("13800000007");
        add("双色球", "买两注");
        // a note with an empty body from another client comes first and reuses the row
        AVObject note = new AVObject("Note");
        note.put("title", "大乐透");
        note.put("desc", "");
        note.put("createdData", DateUtils.getCurrentDay());
        note.put("userId", UserConfig.INSTANCE.getCurrentUser().getObjectId());
        AppTestHelper.save(note);
        notes.findViewById(R.id.llTarget).performClick();
        AppTestHelper.settle();
        assertEquals(Arrays.asList("大乐透", "双色球"), titles());
        assertEquals("", ((TextView) row(0).findViewById(R.id.tvDesc)).getText().toString());

        main.findViewById(R.id.llMine).performClick();
        main.findViewById(R.id.llExit).performClick();
        AppTestHelper.settle();
        // Logging out empties the rows as well as showing llLogin.
        assertEquals(Collections.emptyList(), titles());
    }

    @Test
    public void leftBeforeTheDeleteResult() {
        login("13800000008");
        add("双色球", "买两注");
        row(0).performLongClick();
        // Idling lets the dialog show before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the confirm sends the delete; the tab is gone before its result arrives
        shadowOf(Looper.getMainLooper()).runOneTask();
        FragmentManager pages = main.getSupportFragmentManager();
        pages.beginTransaction().remove(pages.findFragmentByTag("addNoteFragment")).commitNow();
        AppTestHelper.settle();
        // The result that arrives after the fragment is gone must not produce the success toast.
        assertNotEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** Signs a user up and posts the event the login screen posts. */
    private void login(String mobile) {
        AppTestHelper.signUp(mobile, "secret1");
        // The notes tab reloads on this event; the empty string is simply the argument the test
        // passes to it.
        EventBus.getDefault().post(new EventLoginSuccess(""));
        AppTestHelper.settle();
    }

    private void add(String title, String desc) {
        notes.findViewById(R.id.llAdd).performClick();
        save(open(next()), title, desc);
    }

    /** The titles found for the keyword. */
    private static List<String> search(SearchNoteActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
        search.findViewById(R.id.llSearch).performClick();
        AppTestHelper.settle();
        List<String> titles = new ArrayList<>();
        ListAdapter results = ((ListView) search.findViewById(R.id.listview)).getAdapter();
        // The adapter is null before any search, which gives an empty result instead of an
        // exception.
        for (int i = 0; results != null && i < results.getCount(); i++) {
            titles.add(((AVObject) results.getItem(i)).getString("title"));
        }
        return titles;
    }

    private Intent next() {
        // getNextStartedActivity consumes the intent, so each call returns the next one
        // MainActivity started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static AddNoteActivity open(Intent intent) {
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    private static void save(AddNoteActivity screen, String title, String desc) {
        ((EditText) screen.findViewById(R.id.etTitle)).setText(title);
        ((EditText) screen.findViewById(R.id.etDesc)).setText(desc);
        screen.findViewById(R.id.ivSave).performClick();
        AppTestHelper.settle();
    }

    private RecyclerView list() {
        RecyclerView list = notes.findViewById(R.id.recyclerView);
        // An exact 480x800 measure and layout on each call makes the children match the adapter's
        // current items. Rows below 800 px get no child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private View row(int position) {
        // The child index is the index on screen, 0 being the top row, and it is valid only for
        // rows that fit in the 800 px.
        return list().getChildAt(position);
    }

    /** The titles of the rows shown; the no-data row has none. */
    private List<String> titles() {
        RecyclerView list = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // A row without tvTitle, such as the no-data row, adds nothing, so an empty day gives
            // an empty list.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The calendar cell of the given day. */
    private static View findDay(View view, LocalDate day) {
        // Calendar cells are found by their tag equalling the LocalDate. The search is depth-first
        // and returns the first match, or null if no cell has that date.
        if (day.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
