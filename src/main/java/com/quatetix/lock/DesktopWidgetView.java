/*
 * Builds the content of a widget panel as a grid. The first tile toggles protection and every
 * other tile names one profile, with the active profile marked selected. createWidgetView inflates
 * the layout, keeps it in a static field, and gives a WidgetAdapter the context, switch list,
 * container and IWorker binder. refreshWidget later rebuilds the list from Pref and SafeDB and
 * swaps it into the same adapter. A tap either resumes protection directly through the worker or
 * opens TogglesActivity with an action code, then closes the panel through the container's
 * listener.
 */
package com.quatetix.lock;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.io.SafeDB;
import com.quatetix.lib.myview.WidgetContainer;
import com.quatetix.lock.aidl.IWorker;
import com.quatetix.lock.myview.WidgetSwitch;
import com.quatetix.lock.utiles.MProfiles;
import com.quatetix.lock.utiles.Pref;

import java.util.ArrayList;
import java.util.List;

public class DesktopWidgetView {
    /**
     * Each call to createWidgetView replaces this with the newly inflated view.
     */
    private static View widgetView;

    public static View createWidgetView(Context context, final WidgetContainer container, IWorker worker) {
        widgetView = LayoutInflater.from(context).inflate(R.layout.widget_content, container, false);
        widgetView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                container.listener.onBackPressed();
            }

        });
        GridView grid = widgetView.findViewById(R.id.switches);
        List<WidgetSwitch.Data> switches = buildSwitches(context);
        WidgetAdapter adapter = new WidgetAdapter();
        adapter.context = context;
        adapter.switches = switches;
        adapter.container = container;
        adapter.worker = worker;
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(adapter.itemClickListener);
        return widgetView;
    }

    public static List<WidgetSwitch.Data> buildSwitches(Context context) {
        List<WidgetSwitch.Data> switches = new ArrayList<>();
        // Index 0 is always the protection switch: titled pause_protect when paused and protecting
        // otherwise, and selected only when not paused.
        switches.add(new WidgetSwitch.Data(context.getResources().getString(Pref.isProtectPaused() ? R.string.pause_protect : R.string.protecting), R.drawable.protect_switch, !Pref.isProtectPaused(), true));
        // Falls back to "Default" when no active profile is stored; each profile whose name equals
        // this value is marked selected.
        String active = SafeDB.defaultDB().getString("active_profile", "Default");

        for (String profile : MProfiles.getProfileNames()) {
            switches.add(new WidgetSwitch.Data(profile, R.drawable.profile2, profile.equals(active), true));
        }
        return switches;
    }

    /**
     * Looks up the grid by id and reuses its adapter's stored context; any exception, such as a
     * missing view or an adapter of another type, is printed and the widget is left unchanged.
     */
    public static void refreshWidget(WidgetContainer container) {
        try {
            WidgetAdapter adapter = (WidgetAdapter) ((GridView) container.findViewById(R.id.switches)).getAdapter();
            adapter.setData(buildSwitches(adapter.context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * createWidgetView sets the fields directly, and the click listener reads switches, context,
     * container and worker, so all four must be set before any tap.
     */
    static class WidgetAdapter extends BaseAdapter {
        public List<WidgetSwitch.Data> switches;
        public Context context;
        WidgetContainer container;
        IWorker worker;

        public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                WidgetSwitch.Data data = switches.get(i);
                if (i == 0) {
                    try {
                        // When protection is already on, a tap opens TogglesActivity with action 3
                        // and closes the panel instead of changing state here; NEW_TASK lets the
                        // start work from a context that is not an activity.
                        if (data.selected) {
                            context.startActivity(new Intent(context, TogglesActivity.class).putExtra("action", 3).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            container.listener.onBackPressed();
                            return;
                        }
                        // Resume path: mark the tile, clear the paused flag and reset the worker,
                        // and enable it if the "sn" preference is true. If a binder call throws
                        // RemoteException, the error is printed and the handler returns, with the
                        // tile and Pref already changed.
                        data.selected = true;
                        Pref.setProtectPaused(false);
                        worker.reset();
                        if (Application.getPrefs().getBoolean("sn", false)) {
                            worker.setEnabled(true);
                        }
                        notifyDataSetChanged();
                        data.title = context.getString(R.string.protecting);
                        Toast.makeText(context, R.string.protecting, Toast.LENGTH_SHORT).show();
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Tapping the profile that is already active does nothing; an inactive one opens
                // TogglesActivity with action 2 and that profile's title, posted to the main
                // thread.
                if (!data.selected) {
                    BaseApp.postToMainThread(new Runnable() {
                        public void run() {
                            context.startActivity(new Intent(context, TogglesActivity.class).putExtra("action", 2).putExtra("profileName", data.title).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            container.listener.onBackPressed();
                        }
                    });
                }
            }

        };

        /**
         * Empties the old list only when it has items, then adopts the new list and redraws.
         */
        public void setData(List<WidgetSwitch.Data> data) {
            if (switches != null && switches.size() > 0) {
                switches.clear();
            }
            switches = data;
            notifyDataSetChanged();
        }

        public int getCount() {
            return switches.size();
        }

        /**
         * Both return fixed values; click handling and getView read switches by position instead.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses recycled cells through the WidgetSwitch kept in the view tag. A selected item
         * shows the switch and setActive, while an unselected item hides it with GONE and calls
         * setInactive; both pass the item's enabled flag.
         */
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            WidgetSwitch viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.widget_switch, viewGroup, false);
                viewHolder = new WidgetSwitch(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WidgetSwitch) convertView.getTag();
            }
            viewHolder.currentState = i;
            WidgetSwitch.Data data = switches.get(i);
            viewHolder.title.setText(data.title);
            viewHolder.icon.setImageResource(data.iconResId);
            if (data.selected) {
                viewHolder.widget_switch.setVisibility(View.VISIBLE);
                viewHolder.setActive(data.enabled);
            } else {
                viewHolder.widget_switch.setVisibility(View.GONE);
                viewHolder.setInactive(data.enabled);
            }
            return convertView;
        }

    }
}
