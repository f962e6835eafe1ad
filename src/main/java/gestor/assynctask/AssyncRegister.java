/*
 * Registers a new client with the server from the form values given to the constructor. On success
 * it makes that client current and moves the main activity to the sector view. execute prints
 * every field except the password, sends them all in one GET, and builds a Client from the
 * returned id plus the local name, cpf and email. onPostExecute relies on the registerResponse and
 * newClient fields filled in there.
 */
package gestor.assynctask;

import android.content.Context;
import android.widget.Toast;

import gestor.activity.MainActivity;
import gestor.background.IBackgroudActionTask;
import gestor.connection.ConnectionException;
import gestor.connection.ConnectionURL;
import gestor.connection.HttpResponse;
import gestor.model.Client;
import gestor.utils.Constants;
import gestor.utils.Parse;

public class AssyncRegister implements IBackgroudActionTask{
    
	
    private MainActivity mainActivity;
    
    private HttpResponse registerResponse = null;
    
    private String cpf;
    
    private String name;
    
    private String email;
    
    private String password;
    
    private String cel;
    
    private String dddCel;

    private String city;

    private String state;
    
    private String birthDate;
    
    private Client newClient;

    private final String ACTION_TASK_NAME = "Cadastrando cliente...";


    public AssyncRegister(MainActivity context, String cpf, String name, String email, String password, String dddCel, String cel, String city, String state, String birthDate) {
        this.mainActivity = context;
        this.cpf = cpf;
        this.name = name;
        this.email = email;
        this.password = password;
        this.cel = cel;
        this.dddCel = dddCel;
        this.city = city;
        this.state = state;
        this.birthDate = birthDate;
    }

	@Override
	public String onPreExecute() {
		return null;
	}

	@Override
	public String execute(String params) {
		try{
        	ConnectionURL connectionurl =  new ConnectionURL();
        	// These console prints cover every field except the password.
        	System.out.println("cpf: "+cpf);
        	System.out.println("email: "+email);
        	System.out.println("name: "+name);
        	System.out.println("dddCel: "+dddCel);
        	System.out.println("cel: "+cel);
        	System.out.println("city: "+city);
        	System.out.println("state: "+state);
        	System.out.println("birthDate: "+birthDate);
    		// The argument order here is cpf, email, name, password, dddCel, cel, city, state,
    		// birthDate. It differs from the constructor's order, which has name before email, so
    		// keep it matched to registerClientURL's parameters rather than to the constructor.
    		registerResponse = connectionurl.getMethod(gestor.connection.URL.registerClientURL(
    				cpf,
    				email,
    				name,
    				password,
    				dddCel,
    				cel,
    				city,
    				state,
    				birthDate
				  ));
    		
    		if (registerResponse.getMesage().contains("\"statusId\": \"00\"")){
    			Parse<String> parser = new Parse<String>();
    			// Only the id comes from the response. Name, cpf and email are the values that
    			// were sent, not echoed back by the server.
    			newClient = new Client(parser.parseRegisterClientID(registerResponse.getMesage()), name, cpf, email);
    			return "ok";
    		}
    		return "error";
    	}catch (ConnectionException e)
        {
            e.printStackTrace();
            return "erro";
        }
	}

	@Override
	public void onPostExecute(String result) {
        // Only "ok" is tested, so both "error" and "erro" fall to the branch that shows the
        // message parsed from registerResponse, or the connection message when none came.
        if (result.equals("ok")){
            // The registration dialog is closed before the new client is set and the sector layout
            // replaces the view.
            mainActivity.getCurrentDialog().dismiss();
            mainActivity.setCurrentClient(newClient);
            Toast.makeText(mainActivity, "Usuário cadastrado com sucesso", Toast.LENGTH_LONG).show();
            mainActivity.loadSectorLayoutView();
        }else{
            Toast.makeText(mainActivity, registerResponse == null ? Constants.CONNECTION_ERROR
                    : Parse.parseMessage(registerResponse.getMesage()), Toast.LENGTH_LONG).show();
        }
	}
	

	@Override
	public Context getContext() {
		return mainActivity;
	}


	@Override
	public String getTextNameAction() {
		return ACTION_TASK_NAME;
	}

}
