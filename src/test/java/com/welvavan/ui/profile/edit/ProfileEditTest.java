/*
 * Checks the three profile text editors, each of which hands its text back under RESULT_STRING
 * with RESULT_OK. The signature editor takes faces from a panel up to a maximum length, and the
 * nickname editor refuses bad nicks with a toast and stays open. The tag editor loads the user's
 * tags from the fake server, lets common tags be toggled and custom ones be added through a second
 * screen, and submits them. addOwnTag, save and tapFace play the taps a person would make, and
 * texts reads the labels of a container's children in order.
 */
package com.welvavan.ui.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;
import com.welvavan.widget.profile.FlowTagLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.ServerState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditTest extends AppTest {

    @Test
    public void signatureEditorInsertsFacesUpToItsLengthAndReturnsTheText() {
        // The app's own placeholder string is passed as the content, and the editor is expected to
        // show it as empty rather than as text.
        String placeholder = RuntimeEnvironment.getApplication().getString(R.string.personalized_signature);
        PersonalSignatureActivity editor = open(PersonalSignatureActivity.class, new Intent()
                .putExtra("title", "个性签名").putExtra("content", placeholder).putExtra("hint", "写点什么")
                .putExtra("MAX_LENGTH", 10));
        EditText content = (EditText) editor.findViewById(R.id.content_text);
        assertEquals("the placeholder is not edited as text", "", content.getText().toString());
        content.setText("你好");
        // The cursor is put after the two characters, so faces are inserted at the end.
        content.setSelection(2);
        editor.findViewById(R.id.img_emotion).performClick();
        // Running the looper for 200 ms lets the face panel finish showing before it is searched
        // for the grid.
        run(200);
        View panel = editor.findViewById(R.id.face_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView faces = find(panel, GridView.class);
        tapFace(faces, 0);
        tapFace(faces, 1);
        // Each face is inserted as a bracketed code carrying an ImageSpan, so two faces give two
        // spans.
        assertEquals("你好[微笑][撇嘴]", content.getText().toString());
        assertEquals(2, content.getText().getSpans(0, content.length(), ImageSpan.class).length);
        // The text already holds 2 + 4 + 4 = 10 characters, which is MAX_LENGTH, so a third
        // four-character face code is refused whole.
        tapFace(faces, 2);
        assertEquals("a face past the length is not put in", "你好[微笑][撇嘴]", content.getText().toString());

        editor.findViewById(R.id.title_right_button).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("你好[微笑][撇嘴]", shadowOf(editor).getResultIntent().getStringExtra("RESULT_STRING"));
    }

    @Test
    public void nicknameEditorRefusesShortLongAndSymbolNicksAndReturnsAGoodOne() {
        NickEditActivity editor = open(NickEditActivity.class, new Intent().putExtra("ORIGIN_NICK", "小明"));
        EditText nick = (EditText) editor.findViewById(R.id.nick_edit);
        assertEquals("小明", nick.getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.clear).getVisibility());
        editor.findViewById(R.id.clear).performClick();
        assertEquals("", nick.getText().toString());
        // The clear button is hidden once the field is empty, as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.clear).getVisibility());

        // " a " is three characters long, yet it is refused as shorter than two, so the check does
        // not use the raw length.
        save(editor, " a ");
        assertEquals("昵称不能小于2个字符", ShadowToast.getTextOfLatestToast());
        // Nine characters, one over the eight allowed.
        save(editor, "星辰论坛的老玩家们");
        assertEquals("昵称不能大于8个字符", ShadowToast.getTextOfLatestToast());
        // The nick is long enough but starts with a symbol; after three refusals the editor is
        // still open.
        save(editor, "#星辰");
        assertEquals("昵称第一个字符不能为符号，表情。", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // Six characters that start with a letter and not a symbol, so it is accepted and returned
        // as typed.
        save(editor, "星辰2016");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("星辰2016", shadowOf(editor).getResultIntent().getStringExtra("RESULT_STRING"));
    }

    @Test
    public void tagEditorLoadsGroupsSelectsTagsAddsOwnOnesOnceAndSubmitsThem() {
        ServerState.User user = signIn(10001);
        // Stored tags have the form kind:value; the test expects "1:2" to show as the common tag
        // 角色扮演 and "0:老玩家" as the own tag 老玩家.
        user.tags = new ArrayList<>(Arrays.asList("1:2", "0:老玩家"));
        LabelEditActivity editor = open(LabelEditActivity.class, new Intent());
        ViewGroup chosen = (ViewGroup) editor.findViewById(R.id.choose_tags);
        await("the tags", () -> chosen.getChildCount() == 2);
        // Chosen tags carry a trailing " ×", and the own tag is listed first even though it is
        // stored second.
        assertEquals(Arrays.asList("老玩家 ×", "角色扮演 ×"), texts(chosen));
        ViewGroup groups = (ViewGroup) editor.findViewById(R.id.common_tags_container);
        assertEquals(2, groups.getChildCount());
        FlowTagLayout games = find(groups.getChildAt(0), FlowTagLayout.class);
        assertEquals(Arrays.asList("动作", "角色扮演", "休闲"), texts(games));
        // A common tag that is already chosen shows as selected in its group.
        assertTrue(games.getChildAt(1).isSelected());

        games.getChildAt(0).performClick();
        // Tapping a chosen tag removes it and clears its selection in the group; tapping 动作 first
        // adds it after the tags already chosen.
        chosen.getChildAt(1).performClick();
        assertEquals(Arrays.asList("老玩家 ×", "动作 ×"), texts(chosen));
        assertFalse(find(groups.getChildAt(0), FlowTagLayout.class).getChildAt(1).isSelected());

        ViewGroup own = (ViewGroup) editor.findViewById(R.id.custom_tags);
        addOwnTag(editor, own, "夜猫子");
        addOwnTag(editor, own, "老玩家");
        // An own tag with the same text as one already there is refused with a toast and not added
        // again.
        assertEquals("已存在自定义标签", ShadowToast.getTextOfLatestToast());
        // The add button always stays as the last child of the custom tags container.
        assertEquals(Arrays.asList("老玩家 ×", "夜猫子 ×", "+ 添加标签"), texts(own));

        editor.findViewById(R.id.title_right_button).performClick();
        await("the tags are submitted", editor::isFinishing);
        // The result joins the chosen titles with commas, while the server receives 动作 as "1:1"
        // and own tags as "0:" plus their text.
        assertEquals("老玩家,动作,夜猫子", shadowOf(editor).getResultIntent().getStringExtra("RESULT_STRING"));
        assertEquals(Arrays.asList("0:老玩家", "1:1", "0:夜猫子"), user.tags);
    }

    private void addOwnTag(LabelEditActivity editor, ViewGroup own, String title) {
        // The last child is the add button, which starts the custom label screen for a result.
        own.getChildAt(own.getChildCount() - 1).performClick();
        Intent ask = shadowOf(editor).getNextStartedActivityForResult().intent;
        CustomLabelActivity custom = open(CustomLabelActivity.class, ask);
        ((EditText) custom.findViewById(R.id.custom_label_edit)).setText(title);
        custom.findViewById(R.id.title_right_button).performClick();
        // The custom screen's result is handed straight back, since Robolectric only records
        // started activities and does not run them.
        shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void save(NickEditActivity editor, String nick) {
        ((EditText) editor.findViewById(R.id.nick_edit)).setText(nick);
        editor.findViewById(R.id.title_right_button).performClick();
    }

    private static void tapFace(GridView faces, int position) {
        // The item view is built from the adapter and passed with the position also used as the
        // id, so the click listener runs without needing a laid-out grid.
        faces.performItemClick(faces.getAdapter().getView(position, null, faces), position, position);
    }
}
