/*
 * Holds the company details that AboutScreen shows: names, city, country and four contact lines in
 * EN and AR variants, plus coordinates, email, hotline, website, a link and a BranchList. All
 * fields start null except the JSON string, which starts empty.
 */
package tordetor.app.gnet.tordetor;

public class Company {
    public String nameEN ;
    public String nameAR ;
    public String cityEN ;
    public String cityAR ;
    public String countryEN ;
    public String countryAR ;
    public String contactInfo1EN ;
    public String contactInfo2EN ;
    public String contactInfo3EN ;
    public String contactInfo4EN ;
    public String contactInfo1AR ;
    public String contactInfo2AR ;
    public String contactInfo3AR ;
    public String contactInfo4AR ;
    /**
     * Coordinates are kept as text; AboutScreen parses them with Double.parseDouble.
     */
    public String latitude ;
    public String longitude ;
    public String email ;
    /**
     * May hold several numbers separated by commas, which AboutScreen.goCall offers in a picker.
     */
    public String hotline ;
    public String website ;
    public String onlineSystemLink ;
    public BranchList branchList;

    private String json = "";

    public void setJSON(String json){
        this.json = json;
    }

    public String getJSON(){
        return this.json;
    }
}
