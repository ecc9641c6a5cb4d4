/*
 * Parses a stadium description held as key/value text, using TextWrapper, into public fields and
 * turns each image name into a root resource path.
 */
package unnamed;

import java.util.Vector;

public final class StadiumTheme {
    
    public String name;
    
    public String wallImage;
    
    public String horizonImage;
    
    public String placeImage;
    
    public String groundImage;
    
    public String crossbarImage;
    
    public String borderImage;
    
    public Vector landscapeImages;
    
    public boolean transparentWall;
    
    public StadiumTheme(String str) {
        transparentWall = false;
        String value;
        this.name = TextWrapper.findValue("NAME", str);
        this.wallImage = imagePath(TextWrapper.findValue("WALL_IMG", str));
        this.horizonImage = imagePath(TextWrapper.findValue("HORIZON_IMG", str));
        this.placeImage = imagePath(TextWrapper.findValue("PLACE_IMG", str));
        this.crossbarImage = imagePath(TextWrapper.findValue("CROSSBAR_IMG", str));
        this.groundImage = imagePath(TextWrapper.findValue("GROUND_IMG",str));
        this.borderImage = imagePath(TextWrapper.findValue("BORDER_IMG", str));
        
        this.landscapeImages = TextWrapper.findValues("LANDSCAPE_IMG", str);
        // Each landscape entry is rewritten in place to its resource path.
        for(int i = 0; i < landscapeImages.size(); i++) {
            landscapeImages.setElementAt(imagePath((String)landscapeImages.elementAt(i)), i);
        }
        
        value = TextWrapper.findValue("TRANSPARENT_WALL", str);
        // Only the exact value TRUE enables the transparent wall; a missing key or any other text
        // leaves it false.
        if(value != null && value.compareTo("TRUE") == 0) {
            transparentWall = true;
        }
        
        value =  TextWrapper.findValue("GROUND_COLOR", str);
        try {
            Integer.parseInt(value, 16);
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Wraps a name as /name.png, e.g. grass becomes /grass.png; a null name becomes /null.png,
     * since StringBuffer appends null as text.
     */
    private static String imagePath(String img) {
        return new StringBuffer().append("/").append(img).append(".png").toString();
    }
}
