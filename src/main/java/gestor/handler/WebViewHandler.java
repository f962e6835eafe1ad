package gestor.handler;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the JSON responses of the requests
 * @param <T> type of the object carried in the "app" field
 */
public class WebViewHandler<T> {

    private Gson gson;
    /**
     * Each handler keeps its own response and class.
     */
    private WebViewObject currentWBObject;
    private Class classType;

    /**
     * Constructor
     */
    public WebViewHandler(String response, Class classType) {
        gson = new Gson();
        currentWBObject = gson.fromJson(parseCorrectJson(response), WebViewObject.class);
        if (currentWBObject.getSucesso().equals("0")) {
            // Drops the "erro" key and the surrounding characters, keeping only the message
            String errorMessageWithoutErro = currentWBObject.getApp().replaceAll("\\\"erro\\\":", "");
            // Strips two characters from each end of what remains. For example, {"erro":"Falha"}
            // becomes {"Falha"}, and then Falha. An app value shorter than four characters throws.
            String errorMessage = errorMessageWithoutErro.substring(2, errorMessageWithoutErro.length() - 2);
            currentWBObject.setApp(errorMessage);
        }
        this.classType = classType;
    }


    private static String parseCorrectJson(String json) {
        // The parser skips the layout's whitespace, so values keep their own spaces.
        String trimmedString = json.trim();
        String parsedString = "";

        try {
            JSONObject jsonObject = new JSONObject(trimmedString);
            // app may be a nested object; toString stores it as text so Gson reads it into the
            // String field and getTrueObject parses it later.
            String stringBode = jsonObject.get("app").toString();
            jsonObject.put("app", stringBode.replaceAll("\"", "\\\""));
            parsedString = jsonObject.toString();
        } catch (JSONException e) {
            // Not an answer of the map: the caller gets the parser's reason.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return parsedString;
    }

    /**
     *  Checks if the request was successful or not
     */
    public boolean isSucceded() {
        if (currentWBObject.getSucesso().equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the error string if it happens
     */
    public String getErrorMessage() {
        if (currentWBObject.getSucesso().equals("1")) {
            return "Successful request.";
        }
        return currentWBObject.getApp();
    }

    /**
     *  Returns the object from the JSON received
     */
    public T getTrueObject() {
        // Deserializes into the class passed to this handler's constructor.
        return (T) gson.fromJson(currentWBObject.getApp(), classType);
    }

    static class WebViewObject<T> {

        private String app;
        private String flag;
        private String sucesso;
        private static Gson gson = new Gson();

        private WebViewObject(String response) {}

        public String getApp() {
            return app;
        }
        public void setApp(String app) {
            this.app = app;
        }
        public String getFlag() {
            return flag;
        }
        public void setFlag(String flag) {
            this.flag = flag;
        }
        public String getSucesso() {
            return sucesso;
        }
        public void setSucesso(String sucesso) {
            this.sucesso = sucesso;
        }
        public Gson getGson() {
            return gson;
        }
        public void setGson(Gson gson) {
            WebViewObject.gson = gson;
        }
    }
}
