/*
 * Lets the user type a thing's content and save it. initData reads the mode and the thing from the
 * extras. initToolbar fills the field in edit mode and wires the save button. save builds or
 * updates the thing, stores it and returns it as the activity result. A thing whose uuid is empty
 * or one character long is saved only locally; any other is sent through RealtimeSync.
 */
package net.renretix.tomato.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import me.renrofen.libdata.dao.sync.realtime.RealtimeSync;
import me.renrofen.libdata.db.local.ThingRepository;
import me.renrofen.libdata.entity.tomato.EtTomatoThing;

import net.renretix.tomato.R;
import net.renretix.tomato.ui.base.ToolbarActivity;
import net.renretix.tomato.util.TomatoShareUtils;

/**
 * Writes a new thing (mode 1) or edits the one it is given (mode 2), saves it and answers it
 * under "net.renretix.tomato.thing".
 */
public class AcTaskEdit extends ToolbarActivity {
    public static final String EXTRA_MODE = "net.renretix.tomato.mode";
    public static final String EXTRA_THING = "net.renretix.tomato.thing";
    public static final int MODE_NEW = 1;
    public static final int MODE_EDIT = 2;

    private EditText contentEdit;
    private EtTomatoThing thing;
    /**
     * Defaults to MODE_NEW, so an intent without extras opens an empty new thing.
     */
    private int mode = MODE_NEW;

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.ac_task_edit);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getInt(EXTRA_MODE, MODE_NEW);
            thing = (EtTomatoThing) bundle.getSerializable(EXTRA_THING);
        }
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        titleView.setText(mode == MODE_EDIT ? R.string.title_task_edit : R.string.title_task_new);
        contentEdit = (EditText) findViewById(R.id.et_content);
        // Edit mode without a thing extra leaves the field empty.
        if (mode == MODE_EDIT && thing != null) {
            contentEdit.setText(thing.getContent());
        }
        findViewById(R.id.bt_save).setOnClickListener(menuClickListener);
    }

    @Override
    protected void onMenuItemClicked(int id) {
        super.onMenuItemClicked(id);
        if (id == R.id.bt_save) {
            save();
        }
    }

    private void save() {
        // An edit that arrived without a thing also creates a new one, so thing is never null past
        // this point.
        if (mode == MODE_NEW || thing == null) {
            thing = TomatoShareUtils.createTomatoThing(context);
        } else {
            // Sync status 2 is set on edits only. A newly created thing keeps the status that
            // createTomatoThing gave it.
            thing.setSyncStatus(2);
        }
        thing.setContent(contentEdit.getText().toString());
        if (TomatoShareUtils.isEmptyOrSingleChar(thing.getUuid())) {
            ThingRepository.getInstance(context).save(null, false, thing);
        } else {
            RealtimeSync.getInstance(context).syncEntity(null, true, "AcTaskEdit", thing);
        }
        Intent result = new Intent();
        // The whole saved thing goes back under EXTRA_THING, the same key it was read from in
        // initData.
        result.putExtra(EXTRA_THING, thing);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
