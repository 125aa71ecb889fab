/*
 * JavaFX controller whose init method downloads a JSON menu listing over HTTP and parses it with
 * CarteParser.parseCategories. It then writes the names of the returned categories into the
 * injected label. The button handler and initialize are empty, so nothing happens until init is
 * called. init depends on the FXML loader having injected label first; otherwise the setText calls
 * throw NullPointerException.
 */
package com.mycompany.mavenproject1;

import com.mycompany.connection.ConnectionDB;
import com.mycompany.modeles.Category;
import com.mycompany.parser.CarteParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.json.JSONObject;

public class FXMLController implements Initializable {

    
    @FXML
    private Label label;
    @FXML
    TextField text;
    
    private ConnectionDB db = new ConnectionDB();
   
    
    @FXML
    private void handleButtonAction(ActionEvent event) {
        
       
    }
    
    public void init(){
    try {
     
        
        String url_base = "http://dev.menu-server.example/list.json";
                        
        URL url = new URL(url_base);
        URLConnection urlConn = url.openConnection();
        InputStream inputStream = urlConn.getInputStream();

        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(reader);

        StringBuilder builder;
        builder = new StringBuilder();
        // Try-with-resources on an existing variable closes the BufferedReader after reading, and
        // with it the wrapped reader and stream.
        try (bufferedReader) {
            // Lines are appended without their line breaks, which JSON parsing tolerates because
            // breaks are only whitespace between tokens.
            for (String sResponse; (sResponse = bufferedReader.readLine()) != null;) {
                builder.append(sResponse);

            }
        }
        String json = builder.toString();
        // Malformed text makes JSONObject throw an unchecked JSONException, which the IOException
        // catch below does not handle.
        JSONObject data = new JSONObject(json);
        Object [] result = CarteParser.parseCategories(data);
        label.setText("test4");
        
        // Unchecked cast that relies on parseCategories putting a map of id to Category at index
        // 0.
        HashMap<Integer, Category> categories = (HashMap <Integer, Category>) result[0];
        
        String nameCategory = "";
        // Each name is followed by a space, so categories named Pizza and Drinks give "Pizza
        // Drinks " with a trailing space. The order follows HashMap iteration, and an empty map
        // leaves the label empty.
        for(Category category : categories.values()){
            nameCategory = nameCategory + category.getName() + " ";
            
        
        }
        
        
        label.setText(nameCategory);
        } catch (IOException ex) {
        Logger.getLogger(FXMLController.class.getName()).log(Level.SEVERE, null, ex);
        // Shows the exception message in place of the names; the message may be null.
        label.setText(ex.getMessage());
        }
    
    }
   
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }    
}
