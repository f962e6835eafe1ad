/*
 * Runs an IBackgroudActionTask inside an AsyncTask while a modal dialog is shown. The action's
 * onPreExecute runs on the UI thread after the dialog appears, and its result feeds execute on the
 * background thread. execute's result goes to the action's onPostExecute before the dialog is
 * dismissed.
 */
package gestor.background;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.TextView;

import entretickets.pos.R;

public class ActionProgressDialogTask extends AsyncTask<Void, Void, String> {

	private IBackgroudActionTask action;
	private Dialog dialog;
	private String resultPre;

	public ActionProgressDialogTask(ProgressDialog dialog,
			IBackgroudActionTask action) {
		super();
		this.action = action;
		// action must be assigned first, because the default dialog reads its context and label
		// text.
		this.dialog = dialog == null ? generateDefaultDialog() : dialog;
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
		super.onPreExecute();
		resultPre = action.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		return action.execute(resultPre);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		action.onPostExecute(result);
		dialog.dismiss();
	}

	@Override
	protected void onCancelled(String result) {
		dialog.dismiss();
		super.onCancelled(result);
	}

	private Dialog generateDefaultDialog() {
		Dialog dialog = new Dialog(action.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.dialog_default_action_task);
		TextView text = (TextView) dialog
				.findViewById(R.id.dialog_default_action_task_text);
		text.setText(action.getTextNameAction());
		// Not cancelable, so the user cannot close it while the work runs.
		dialog.setCancelable(false);
		return dialog;
	}

}
