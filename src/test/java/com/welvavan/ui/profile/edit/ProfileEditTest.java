package com.welvavan.ui.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.welvavan.AppTest;
import com.welvavan.bbs.R;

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
        String placeholder = RuntimeEnvironment.getApplication().getString(R.string.personalized_signature);
        PersonalSignatureActivity editor = open(PersonalSignatureActivity.class, new Intent()
                .putExtra("title", "个性签名").putExtra("content", placeholder).putExtra("hint", "写点什么")
                .putExtra("MAX_LENGTH", 10));
        EditText content = (EditText) editor.findViewById(R.id.content_text);
        assertEquals("the placeholder is not edited as text", "", content.getText().toString());
        content.setText("你好");
        content.setSelection(2);
        editor.findViewById(R.id.img_emotion).performClick();
        run(200);
        View panel = editor.findViewById(R.id.face_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView faces = find(panel, GridView.class);
        tapFace(faces, 0);
        tapFace(faces, 1);
        assertEquals("你好[微笑][撇嘴]", content.getText().toString());
        assertEquals(2, content.getText().getSpans(0, content.length(), ImageSpan.class).length);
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
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.clear).getVisibility());

        save(editor, " a ");
        assertEquals("昵称不能小于2个字符", ShadowToast.getTextOfLatestToast());
        save(editor, "星辰论坛的老玩家们");
        assertEquals("昵称不能大于8个字符", ShadowToast.getTextOfLatestToast());
        save(editor, "#星辰");
        assertEquals("昵称第一个字符不能为符号，表情。", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        save(editor, "星辰2016");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("星辰2016", shadowOf(editor).getResultIntent().getStringExtra("RESULT_STRING"));
    }

    private static void save(NickEditActivity editor, String nick) {
        ((EditText) editor.findViewById(R.id.nick_edit)).setText(nick);
        editor.findViewById(R.id.title_right_button).performClick();
    }

    private static void tapFace(GridView faces, int position) {
        faces.performItemClick(faces.getAdapter().getView(position, null, faces), position, position);
    }
}
