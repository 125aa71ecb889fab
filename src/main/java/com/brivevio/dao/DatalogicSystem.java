/*
 * Reads and writes single-row system settings over one JDBC connection: the first-start flag and
 * master IP in APPLICATION, the open state and open/close times in CAISSE, a user row in PEOPLE,
 * and a named printer. Reads take only the first row and fall back to a default when there is
 * none. Each write turns auto-commit off and commits its own work, so the shared connection stays
 * in manual-commit mode afterwards. The pst and st fields are reassigned on every call rather than
 * kept per query.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Printer;
import com.brivevio.modeles.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatalogicSystem {
    private PreparedStatement pst ; 
    private Statement st ; 
    private Connection connection ; 
       public DatalogicSystem(Connection connection){
        this.connection = connection;
    }

    /**
     * Returns 1 when APPLICATION has no row.
     */
    public int checkSync() throws SQLException {
        st = this.connection.createStatement();
        ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
        int firstStart = 1;
        if (res.next()) {
            firstStart = res.getInt("FIRST_START");
        }
        st.close();
        return firstStart;
    }
    
    public boolean isOpen()throws SQLException{
        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select OUVERTE from CAISSE");
        // A CAISSE table with no row counts as closed.
        boolean open = res.next() ? res.getBoolean("OUVERTE") : false ; 
        st.close();
        return open;
    }
    
    
    public void  openCaisse() throws SQLException{
        // Only the row with ID 1 is updated. Opening and closing both stamp the time in the
        // database with CURRENT_TIMESTAMP.
        connection.setAutoCommit(false);
        String SQL = "UPDATE CAISSE SET OUVERTE = 1 , DATE_OPEN = CURRENT_TIMESTAMP WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, 1); 
        pst.executeUpdate();
        pst.close();
        connection.commit();
    }
    
    public void closeCaisse() throws SQLException{
        connection.setAutoCommit(false);
        String SQL = "UPDATE CAISSE SET OUVERTE = 0, DATE_CLOSE = CURRENT_TIMESTAMP WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, 1); 
        pst.executeUpdate();
        pst.close();
        
        // Runs in the same transaction as the CAISSE update, so a single commit applies both.
        // Every ticket that is paid or cancelled is marked closed.
        String SQL1 = "UPDATE TICKETS SET CLOSED = 1 WHERE PAID = 1 OR STATUS = 'cancel' " ; 
        pst = connection.prepareStatement(SQL1);
        pst.executeUpdate();
        pst.close();
        connection.commit();
    }
    
    public User getUser() throws SQLException{
        st = connection.createStatement();
        // The ID is compared with the string literal '0', and the result is null when no such row
        // exists.
        ResultSet res = st.executeQuery("Select * from PEOPLE WHERE ID = '0'");
        User user = res.next() ?  User.getUser(res) : null ; 
        st.close();
        return user;
    }
    
    public Printer getPrinter() throws SQLException{
        // The printer is chosen by its fixed name, and the method returns null when no row
        // matches.
        pst=connection.prepareStatement("select * from PRINTER where NAME = ?");
        pst.setString(1, "imprimante caisse");
        ResultSet rs = pst.executeQuery();
        Printer printer = rs.next() ?  Printer.getPrinter(rs) : null ;
        pst.close();
        return printer;
    }
    
    public String getIpAdress() throws SQLException{
        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select IP_MASTER from APPLICATION");
        // Null when APPLICATION has no row.
        String ipAddress = res.next() ?  res.getString("IP_MASTER") : null ; 
        st.close();
        return ipAddress;
    }
    
     public void updateIpAddress(String ipAddress) throws SQLException{
        connection.setAutoCommit(false);
        String SQL = "UPDATE  APPLICATION SET IP_MASTER = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, ipAddress);
        pst.setInt(2, 1); 
        pst.executeUpdate();
        pst.close();
        connection.commit();
    }
     
     /**
      * Reads DATE_OPEN as text and parses it with the pattern yyyy-MM-dd HH:mm:ss, returning null
      * when CAISSE is empty.
      */
     public Date getDateOpenCaisse()throws SQLException, ParseException{
        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select DATE_OPEN from CAISSE");
        Date date;
        try {
            if (res.next()) {
                String dateStr = res.getString("DATE_OPEN");
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = formatter.parse(dateStr);
            }else{
                date = null;
            }
        } finally {
            st.close();
        }
        return date;
     }
}
