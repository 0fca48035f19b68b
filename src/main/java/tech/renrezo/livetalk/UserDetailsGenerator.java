/*
 * Derives fixed display details for a peer from its numeric connection id. It builds a city label
 * and a masked first name, each picked by wrapping the id over a list, plus a bucket label from
 * the id modulo 10. The same id always gives the same results.
 */
package tech.renrezo.livetalk;

import java.util.Arrays;
import java.util.List;

public class UserDetailsGenerator {
    /**
     * Both this list and cities hold 70 entries, so one connId picks the same index in each.
     */
    private static List<String> firstNames = Arrays.asList(
        "Aadhya", "Aalia", "Aaradhya", "Aarohi", "Aditi", "Amaira", "Amrita", "Ananya", "Ankita", "Anushka", "Bhavna", "Bhagyashri", "Binita", "Chhaya", "Chaitali", "Chameli", "Chandani", "Daksha", "Divya", "Damini", "Damyanti","Deepa", "Farida", "Falguni", "Falak", "Gauri", "Garima", "Geetika", "Gayatri", "Hiral", "Ishita", "Ikshita", "Janvi", "Kavya", "Khushi", "Kiara", "Kajal", "Lakshmi", "Lipika", "Lolita", "Maryam", "Meera", "Meghna", "Mitali", "Niharika", "Nisha", "Nikita", "Pallavi", "Rachita", "Raveena", "Riddhi", "Rachana", "Radha", "Sahana", "Samaira", "Sarah", "Shanaya", "Shreya", "Sneha", "Suhani", "Tanvi", "Trisha", "Tamanna", "Tulsi", "Unnati", "Urmila", "Vaishnavi", "Vasudha", "Waheeda", "Yashoda");

    private static List<String> cities = Arrays.asList(
        "mumbai, IN", "delhi, IN", "bangalore, IN", "hyderabad, IN", "ahmedabad, IN", "chennai, IN", "kolkata, IN", "surat, IN", "pune, IN", "jaipur, IN", "lucknow, IN", "kanpur, IN", "nagpur, IN", "indore, IN", "thane, IN", "bhopal, IN", "patna, IN", "vadodara, IN", "ghaziabad, IN", "ludhiana, IN", "agra, IN", "nashik, IN", "ranchi, IN", "faridabad, IN", "meerut, IN", "rajkot, IN", "srinagar, IN", "aurangabad, IN", "amritsar, IN", "navi mumbai, IN", "allahabad, IN", "howrah, IN", "gwalior, IN", "jabalpur, IN", "madurai, IN", "raipur, IN", "chandigarh, IN", "guwahati, IN", "solapur, IN", "mysore, IN", "tiruchirappalli, IN", "bareilly, IN", "aligah, IN", "gurgaon, IN", "moradabad, IN", "jalandhar, IN", "bhubaneswar, IN", "salem, IN", "warangal, IN", "jalgaon, IN", "kota, IN", "guntur, IN", "gorakhpur, IN", "bikaner, IN", "amravati, IN", "noida, IN", "jamshedpur, IN", "cuttack, IN", "kochi, IN", "bhavnagar, IN", "dehradun, IN", "kolhapur, IN", "ajmer, IN", "jamnagar, IN", "ujjain, IN", "jhansi, IN", "jammu, IN", "mangalore, IN", "belgaum, IN", "malegaon, IN"
    );

    /**
     * connId must parse as a non-negative int: parseInt throws NumberFormatException on other
     * text, and a negative id skips the wrap and makes get() throw. Example: "75" wraps to 75 % 70
     * = 5, which gives "chennai, IN".
     */
    public static String getCity(String connId) {
        int id = Integer.parseInt(connId);
        if (id >= cities.size()) id = id % cities.size();

        return cities.get(id);
    }

    /**
     * Same index rule: "75" picks "Amaira", which maskName shortens to "Ama•••".
     */
    public static String getMaskedName(String connId) {
        int id = Integer.parseInt(connId);
        if (id >= firstNames.size()) id = id % firstNames.size();

        return Utils.maskName(firstNames.get(id));
    }

    /**
     * % binds before +, so "1234" gives "f4" and "-1234" gives "f-4".
     */
    public static String getBucketId(String connId) {
        return "f" + Integer.parseInt(connId) % 10;
    }
}
