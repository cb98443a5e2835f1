/*
 * Runs case-insensitive name matching on a background thread and debounces queries: each search
 * call stores its query and data, raises a pending flag and interrupts the thread. The loop waits
 * one second, and a wake-up with the flag set discards that pass, so matching runs only after a
 * second passes with no new call. Results go to the listener as a new list.
 */
package com.quatetix.lock;

import java.util.ArrayList;
import java.util.List;

public class SearchThread extends Thread {

    boolean running = true;
    boolean queryPending;
    String query;
    List<SearchData> searchData;
    OnSearchResult resultListener;


    public SearchThread() {

    }

    public void search(String query, List<SearchData> searchData,
                       OnSearchResult updateViews) {
        queryPending = true;

        // A null or blank query still sets the pending flag and wakes the thread, which cancels
        // the pass or scan in progress without supplying new data.
        if (query == null) {
            interrupt();
            return;
        }
        this.query = query.toLowerCase();
        if (query.trim().isEmpty()) {
            interrupt();
            return;
        }
        this.searchData = searchData;
        this.resultListener = updateViews;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // woken early by a new query
            }
            if (queryPending) {
                queryPending = false;
                continue;
            }
            if (searchData != null) {

                ArrayList<SearchData> results = new ArrayList<SearchData>();

                String q = query;
                for (SearchData sd : searchData) {
                    if (sd.name.toLowerCase().contains(q)) {
                        results.add(sd);
                    }
                    // Checking on every item lets a newer query abort a long scan without waiting
                    // for it to finish.
                    if (queryPending) {
                        results.clear();
                        break;
                    }
                }
                if (queryPending) {
                    queryPending = false;
                } else {
                    resultListener.onResults(new ArrayList<SearchData>(results));
                    // Clearing the data makes each submitted query run at most once; an aborted
                    // scan keeps the newer query's data for the next pass.
                    searchData = null;
                }
            }
        }
    }

    public interface OnSearchResult {
        void onResults(ArrayList<SearchData> results);
    }

    public static class SearchData {
        public String name;
        public String path;
        public boolean hidden;
        public boolean selected;
    }
}
