/*
 * Contract for work run behind a progress dialog by ActionProgressDialogTask.
 */
package gestor.background;

import android.content.Context;

public interface IBackgroudActionTask {

	String onPreExecute();
	String execute(String result);
	void onPostExecute(String result);
	Context getContext();
	String getTextNameAction();
	
}
