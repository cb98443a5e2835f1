/*
 * Drives selection and the encrypt or decrypt flow for a file list. While edit mode is on, taps
 * and long presses toggle positions in a CFileEditor. The encrypt button then hands either the
 * chosen positions or the target's current id to HandleFilesService. After starting the job it
 * shows a progress dialog and binds to the service. Once connected, it sends its own reply
 * Messenger so ClientHandler receives cancel, completion, scan and progress messages. finishTask
 * is the shared teardown path (unbind, dismiss the dialog, leave edit mode), and the host must
 * call release when done, after which most fields are null.
 */
package com.quatetix.lock.myview;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.android.client.AndroidSdk;
import com.quatetix.api.lib.BaseApp;
import com.quatetix.api.lib.Utils;
import com.quatetix.lock.HandleFilesService;
import com.quatetix.lock.R;
import com.quatetix.lock.acontroller.CFileEditor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VFileEditor
{
    @BindView(R.id.abs_list)
    AbsListView gridView;
   
    @BindView(R.id.bottom_action_bar)
    View actionBar;
   
    @BindView(R.id.edit_mode)
    View editButton;
    
    /**
     * True between enterEditMode and exitEditMode; decides whether a tap toggles selection or
     * opens the item, and whether isItemSelected reports anything.
     */
    boolean editMode = false;
    IFileEditorTarget target;
    /**
     * Set by release and read by isDestroyed, both under the lock on this.
     */
    boolean destroyed;
    /**
     * Number of files in the running job, used as the denominator of the progress title; 1 for a
     * single-file job.
     */
    int taskCount;
    
    /**
     * Sent to the service as replyTo so its notifications reach ClientHandler.
     */
    Messenger replyMessenger;
    /**
     * Set when the service connects and cleared on disconnect; the cancel button sends through it,
     * so it is null until the first connection.
     */
    Messenger serviceMessenger;
    ProgressDialog progressDialog;
    
    /**
     * Non-null only while a binding is held; finishTask unbinds and clears it.
     */
    ServiceConnection serviceConnection;
    CFileEditor fileEditor;
    
    Context c;
    
    /**
     * Refreshed in finishTask after a job; which lock value is read depends on the target's file
     * type.
     */
    private String    mSettingsJsonString;
	private int videoLock;
	private int photoLock;
    
    public VFileEditor(View self, IFileEditorTarget target)
    {
        // Must run first: it fills gridView, actionBar and editButton, which the lines below
        // already use.
        ButterKnife.bind(this, self);
	 	this.target = target;
	 	this.destroyed = false;
	 	this.c = self.getContext();
	 	// A Handler built without a Looper uses the looper of the constructing thread, so service
	 	// replies are handled on that thread.
	 	this.replyMessenger = new Messenger(new ClientHandler());
	 	this.fileEditor = new CFileEditor();
	 	
	    // The edit button stays hidden until showEditButton is called.
	    this.editButton.setVisibility(View.INVISIBLE);
	    
	    if(!target.hasDeleteButton())
	    	self.findViewById(R.id.del).setVisibility(View.GONE);
    }
    
    /**
     * Lists the names the service reported as failed. The dialog must be shown before findViewById
     * can reach the ListView inside the inflated scrollview layout.
     */
    private void showFailures(ArrayList<String> fails)
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.Theme_AppCompat_Light_Dialog);
		builder.setIcon(R.drawable.indicator_input_error);
		builder.setTitle(R.string.cant_move_file);
		builder.setView(R.layout.scrollview);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		
		ListView lv = (ListView) dialog.findViewById(R.id.abs_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.textview,fails);
		lv.setAdapter(adapter);
    }
    
    /**
     * Only for enter edit mode from user
     **/
    private void enterEditMode()
    {
        this.target.onEditModeEnter();
        this.actionBar.setVisibility(View.VISIBLE);
        editButton.setSelected(true);
        editMode = true;
        // Clearing the editor makes each edit session start with nothing selected.
        this.fileEditor.clear();
    }
    
    /**
     * Each step runs only while its resource is still held, so a second call finds nothing to
     * undo. releasing is true only when called from release, which suppresses target.onFinished.
     * Any exception is printed and swallowed.
     */
    private void finishTask(boolean releasing)
    {
    	try {
			if(this.serviceConnection != null)
			{
			    c.unbindService(this.serviceConnection);  
			    this.serviceConnection = null;
			}
			if(this.progressDialog != null)
			{
			    this.progressDialog.dismiss();
			    this.progressDialog = null;
			    
			    // Lock settings are re-read only when the progress dialog was still open, that is
			    // once per job.
			    mSettingsJsonString = AndroidSdk.f();
			    // file type 1 reads the video lock setting, 0 the photo lock setting
				if (target.getFileType() == 1){
					try {
						videoLock = new JSONObject(mSettingsJsonString).getInt("video_lock");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else if (target.getFileType() == 0){
					try {
						photoLock = new JSONObject(mSettingsJsonString).getInt("photo_lock");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		    // onFinished fires only if the job ran in edit mode and the editor is not being
		    // released.
		    if(editMode)
		    {
		    	exitEditMode();
		    	if(!releasing)
		    		target.onFinished();
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Tears down under the lock on this before nulling the context and target that finishTask
     * still needs; afterwards isDestroyed returns true and selectItem does nothing.
     */
    public void release()
    {
    	synchronized(this)
    	{
    		finishTask(true);
	        if(this.fileEditor != null)
	        {
	            this.fileEditor.release();
	            this.fileEditor = null;
	        }
	
	        c = null;
	        this.actionBar = null;
	        this.editButton = null;
	        this.target = null;
	        this.gridView = null;
	        this.destroyed = true;
    	}
    }
    
   
    public void exitEditMode()
    {
        target.onEditModeExit();
        // actionBar is null after release or unbind, so the bar and button are only touched while
        // views are bound.
        if(this.actionBar != null)
        {
            this.actionBar.setVisibility(View.GONE);
            editButton.setSelected(false);
        }
        editMode = false;
    }
    
    /**
     * Sends just the target's current item; the editor's bit array goes along as the when argument
     * together with the set count.
     */
    protected void startSingleFileTask()
    {
        boolean[] when = this.fileEditor.getBits();
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(target.getCurrentId());
        HandleFilesService.startHandling(
							        	target.getFileType(), 
							        	fileEditor.getSetCount(), 
							        	when, 
							        	target.isEncrypting(), 
							        	false/*is multi*/, 
							        	arrayList/*files*/
							        	);
    }
    /**
     * Turns set bits into positions, e.g. bits {false, true, true} gives files [1, 2] with
     * setCount 2; no when array is sent in this mode.
     */
    protected void startMultiFileTask()
    {
    	int setCount = fileEditor.getSetCount();
        boolean[] bits = this.fileEditor.getBits();
    	boolean encrypting = target.isEncrypting();
        ArrayList<Integer> files = new ArrayList<Integer>(setCount);
        for(int i = 0;i < bits.length;i++)
            if(bits[i]) files.add(i);
	    HandleFilesService.startHandling(
	    	target.getFileType(),
	    	setCount,
	    	null/*when*/, 
	    	encrypting, 
	    	true/*is multi*/, 
	    	files
	    	);
    }
    public void showEditButton()
    {
        this.editButton.setVisibility(View.VISIBLE);
    }
    
    public boolean isDestroyed()
    {
    	synchronized(this)
    	{
	    	return this.destroyed;
    	}
    }
    
    /**
     * Reports selection only in edit mode, so bits left from earlier do not show as selected
     * outside it.
     */
    final public boolean isItemSelected(int position)
    {
    	return this.editMode && this.fileEditor.isSet(position);
    }
    
    /**
     * Returns true when it consumed the back press by leaving edit mode.
     */
    public boolean onBackPressed()
    {
    	if(this.editMode)
    	{
    		exitEditMode();
    		return true;
    	}
    	return false;
    }
    public void selectItem(int position)
    {
    	// fileEditor is null once released
    	if(this.fileEditor != null)
    	{
    		this.fileEditor.allocate(position);
    	}
    }
    
    /**
     * Order is job, then dialog, then binding; with nothing selected it only shows a toast.
     * Whether the service encrypts or decrypts comes from target.isEncrypting.
     */
    @OnClick(R.id.encrypt)
    public void onEncryptButtonClicked()
    {
    	if(fileEditor.getSetCount() <= 0)
    	{
    		Toast.makeText(c, R.string.select_no_file, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// A single-file job always counts 1, a multi-select job counts the set positions.
    	int taskCount = 1;
        if(target.isMultiSelect())
        {
            startMultiFileTask();
            taskCount = fileEditor.getSetCount();
        }
        else
        {
        	startSingleFileTask();
            
        }
        
        this.taskCount = taskCount;
        
        this.progressDialog = new ProgressDialog(c);
        // Placeholder max until the first NOTIFY_PROGRESS or NOTIFY_SCANNED message sets the real
        // one.
        this.progressDialog.setMax(1);
        updateProgressTitle(taskCount, 1);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // Registered with a null listener and overridden after show. getButton returns the button
        // only once the dialog is shown, and a listener set on the button view keeps the dialog
        // open on tap.
        progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, c.getString(R.string.cancel), (DialogInterface.OnClickListener)null);
        progressDialog.show();
        
        progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener( new View.OnClickListener()
			{
				boolean cancelRequested = false;
				@Override
				public void onClick(View v)
				{
					// Only the first tap sends MSG_CANCEL_JOB and relabels the button; the dialog
					// closes when NOTIFY_FORCE_QUIT reaches ClientHandler.
					if(cancelRequested)return;
					Message msg = Message.obtain();
					// ask the service to cancel
					msg.what = HandleFilesService.MSG_CANCEL_JOB;
					try {
						serviceMessenger.send(msg);
						((Button)v).setText(R.string.canceling);
						cancelRequested = true;
					} catch (Exception e) {
						e.printStackTrace();
						finishTask(false);
					}
				}
			});
        
        

        // Each task binds a new connection; finishTask unbinds and clears it.
        if(serviceConnection == null)
        {
            serviceConnection = new ServiceConnection(){
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					// Registering replyMessenger is what lets the service report back; without
					// this message ClientHandler receives nothing.
					serviceMessenger = new Messenger(service);
					Message msg = Message.obtain();
					// register the reply messenger with the service
					msg.what = HandleFilesService.MSG_START_SERVICE;
					msg.replyTo = replyMessenger;
					try {
						serviceMessenger.send(msg);
					} catch (Exception e) {
						e.printStackTrace();
						finishTask(false);
					}
				}
				@Override
				public void onServiceDisconnected(ComponentName name)
				{
					// Losing the service ends the task the same way a completion does.
					serviceMessenger = null;
					// finish dialog here.
					finishTask(false);
				}};
                
            
        }
        // Flags 0 leave out BIND_AUTO_CREATE, so binding does not create the service itself; a
        // false return means no binding, and the task is torn down at once.
        if(!c.bindService(new Intent(c, HandleFilesService.class), serviceConnection, 0))
        {
            finishTask(false);
        }
   
    }
    @OnClick(R.id.del)
	public void onDelete () {
	}
    
    /**
     * Outside edit mode a tap opens the item through the target; inside it flips that position and
     * refreshes the grid.
     */
    @OnItemClick(R.id.abs_list)
    public void onItemClick(int pos)
    {
        if(editMode)
        {
            this.fileEditor.toggle(pos);
            Utils.refreshListView(gridView);
        }
        else
        {
            target.onItemOpen(pos);
        }
 
    }
    /**
     * A long press enters edit mode if needed and also toggles the pressed item in the same
     * gesture; returning true keeps a click from following.
     */
    @OnItemLongClick(R.id.abs_list)
    public boolean onItemLongClick(int pos)
    { 
	    if(!editMode)
	    {
	    	enterEditMode();
	    }
	    this.fileEditor.toggle(pos);
	    Utils.refreshListView(gridView);
    	return true; // consume event 
    }
    
    @OnClick(R.id.select_all)
    public void selectAll()
    {
    	this.fileEditor.toggleAll();
    	Utils.refreshListView(gridView);
    }
    
    @OnClick(R.id.edit_mode)
    public void toggleEditMode()
    {
	    if(editMode)
	    {
	        exitEditMode();
	    }
	    else
	    {
	        enterEditMode();
	    }
    }
    
    /**
     * Needs progressDialog set. Example: encrypting 5 files at task 2 gives the encrypt title
     * followed by " (2/5)".
     */
    protected void updateProgressTitle(int taskCount, int current)
    {
    	progressDialog.setTitle((target.isEncrypting()?c.getString(R.string.encrypt_title):c.getString(R.string.decrypt_title)) +" ("+(current)+"/"+taskCount+")");
    }
    
    /**
     * Cancel and completion both run finishTask before showing any failure list from the "fails"
     * key.
     */
    class ClientHandler extends Handler
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    		case HandleFilesService.NOTIFY_FORCE_QUIT: // canceled
	    		finishTask(false);
	    		if(msg.getData()!=null && msg.getData().containsKey("fails"))
	    		{
	    			ArrayList<String> fails =  msg.getData().getStringArrayList("fails");
		    		showFailures(fails);
	    		}
	    		// Uses the application context, which stays valid even after release has cleared
	    		// c.
	    		Toast.makeText(BaseApp.getAppContext(), R.string.cancel, Toast.LENGTH_SHORT).show();
	    		break;
    		case HandleFilesService.NOTIFY_COMPLETE: // finished
    			finishTask(false);
	    		if(msg.getData()!=null && msg.getData().containsKey("fails"))
	    		{
	    			ArrayList<String> fails =  msg.getData().getStringArrayList("fails");
		    		showFailures(fails);
	    		}
    			break;
    		case HandleFilesService.NOTIFY_SCANNED: // refreshing
	    		try {
	    			// During the refresh phase cancel is disabled; arg1 is the progress and arg2
	    			// the new max.
	    			progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
	    			int max = msg.arg2;
	    			progressDialog.setMax(max);
	    			progressDialog.setTitle(R.string.refreshing);
	    			progressDialog.setProgress(msg.arg1);
	    			
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		break;
    		case HandleFilesService.NOTIFY_PROGRESS: // progress: arg2 holds the task index in its top byte and the max in the rest
    		{
    			try {
    				// Example: arg2 0x03000064 gives max 100 and taskIndex 3; >>> keeps the index
    				// non-negative even when the top bit is set.
    				int max = msg.arg2&0xFFFFFF;
    				int taskIndex = msg.arg2>>>24;
    				progressDialog.setMax(max);
    				updateProgressTitle(taskCount, taskIndex);
    				progressDialog.setProgress(msg.arg1);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    		break;
    		}
    		}
    	}
    }
    
    
    /**
     * Implemented by the host screen; getFileType feeds both the service job and the choice of
     * lock setting in finishTask.
     */
    public interface IFileEditorTarget
    {
    	public boolean hasDeleteButton();
        public boolean isMultiSelect();/*if this fragment can select multiple file*/
        public void onItemOpen(int pos);/*open file*/
        public void onEditModeEnter();
        
        
        public void onFinished();/*invoked after moving done*/
        public boolean isEncrypting();/*return true if task is encrypt*/
        public int getCurrentId();
        public byte getFileType();
        public void onEditModeExit();
	
    }
    
    
}
