/*
 * Fetches ad spots, and the images their routes name, from the ad server on whatever thread runs
 * it, and hands each result to AdManager.adClient. run picks one branch from
 * AdManager.requestMode, richProfile, firstRun and hasStoredAds. Each spot request goes through
 * buildQuery, is fetched, decoded as UTF-8 and checked with parseSpot; a spot that parses is
 * stored in its slot and followed by publish, and one that does not stores empty content. publish
 * reads the static settings and entries arrays, so these must hold route data by the time a spot
 * parses. Every path ends by clearing the loading flags and calling changeState(1).
 */
import java.util.Vector;

/**
 * Retrieves ad spots and their images from the advertisements server
 * and passes whatever is found to the ad client.
 */
public final class ContentLoader implements Runnable {

    public static int stage=0, retryCount =0;

    //Temp storage of image/ad/config information
    private byte[] presenceImageData = null;
    private byte[] profileImageData = null;
    private String firstResult;
    private String secondResult;
    private String thirdResult;
    private String fourthResult;
    private String fifthResult;
    private String sixthResult;
    /**
     * publish and the rich-profile branch use settings[0] as the campaign value in their queries,
     * and publish reads settings[6] as the number of routes.
     */
    public static String[] settings = new String[8];
    /**
     * The rich-profile branch makes one image request per entry of itemIds, so it must be non-null
     * there.
     */
    public static String[] itemIds, labels;
    /**
     * Route i lives at entries[i].elementAt(0), a Vector holding the route type string at 0, the
     * image id at 2 and the extra image id at 3, where "-1" means no image.
     */
    public static Vector[] entries;
    /**
     * Replaced with a new Vector for each route that yields at least one image, so storeImages
     * never receives images from an earlier route.
     */
    private Vector images;
    private byte[] extraImageData=null;


    public final void run() {
   
    try {
        // Branches are tried in order, so the rich-profile branch only runs on a later run with
        // stored ads; e.g. requestMode 1, firstRun false, hasStoredAds true and richProfile true
        // gives the second branch. A requestMode other than 1 or 3 sends no request but still runs
        // the completion steps below.
        if (AdManager.requestMode == 1 && (AdManager.firstRun || !AdManager.hasStoredAds)) { //2 catches
             
        //Catch presence spot
        String[] query = buildQuery(AdClient.campaignIds[0], "-1");
        AdManager.updateActivity();
        // With connectionType 1 the instance httpGet is used against altBaseUrl; with any other
        // value the static AdClient.fetch is used against baseUrl. Both get spotPath plus the same
        // query.
        byte[] rawData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query, false),"");
        firstResult = "";
        // A null response leaves the result as "", which is still passed to parseSpot.
        if (rawData != null) {
            firstResult = new String(rawData, "UTF-8");
        }
        // A presence spot goes to slot 8 and is published as type 2; one that fails to parse still
        // writes empty content into slot 8.
        if(AdManager.adClient.parseSpot(firstResult, false,true)){
            // Because this branch needs firstRun or no stored ads, the flag expression is always
            // true here.
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, firstResult, 8);
            publish(2, !AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds);
        }
        else
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, "", 8);

        //Catch normal spot
        String[] query2 = buildQuery(AdClient.campaignIds[0], "0");
        AdManager.updateActivity();
        byte[] rawData2 = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query2, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query2, false),"");
        secondResult = "";
        if (rawData2 != null ) {
            secondResult = new String(rawData2, "UTF-8");
        }
        // A normal spot goes to slot 7 and is published as type 1.
        if(AdManager.adClient.parseSpot(secondResult, false,true)){
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, secondResult, 7);
            publish(1, !AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds);
        }
        else
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, "", 7);
           } else

         if(AdManager.requestMode == 1 && AdManager.richProfile){

        //Catch atypical spot
        String[] query = buildQuery("0", "0");
        AdManager.updateActivity();
        // The query passes "0" as both campaign and spot values.
        byte[] rawData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query, false),"");
        fourthResult = "";
        if (rawData != null) {
            fourthResult = new String(rawData, "UTF-8");
        }
        // This is the only parseSpot call with true as its first argument; the result goes to slot
        // 6 and publishes as type 0. Reaching this branch means firstRun is false and hasStoredAds
        // is true, so the flag reduces to !statusMessage.
        if(AdManager.adClient.parseSpot(fourthResult, true,true)){
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, fourthResult, 6);
            publish(0, !AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds);
        }
        else
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, "", 6);

        // Holds one raw response per item id in id order, including null entries for failed
        // requests.
        Vector routines = new Vector();


        //Catch routines
        for (int i = 0; i < itemIds.length; i++) {
             // Item requests use imagePath rather than spotPath, with the id under "in".
             String[] query2 = new String[]{
                        "cn", AdManager.channel,
                        "ca", settings[0],
                        "in", itemIds[i],
                        "w", AdManager.width,
                        "h", AdManager.height};

            AdManager.updateActivity();
            byte[] rawData2 = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.imagePath, query2, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.imagePath, query2, false),"");
            // Inserting at index i when the Vector already holds i elements appends, so positions
            // match itemIds.
            routines.insertElementAt(rawData2, i);
        }

        // With no item ids, storeRoutines is not called at all.
        if (itemIds.length != 0) {
            // The flag omits hasStoredAds; since firstRun is false in this branch it equals
            // !statusMessage.
            AdManager.adClient.storeRoutines(routines, (!AdManager.statusMessage || AdManager.firstRun));
        }


        // Repeats the presence and normal spot requests, but with settings[0] in place of
        // campaignIds[0] as the campaign value.
        String[] query2 = buildQuery(settings[0], "-1");
        AdManager.updateActivity();
        byte[] rawData2 = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query2, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query2, false),"");
        sixthResult = "";
        if (rawData2 != null ) {
            sixthResult = new String(rawData2, "UTF-8");
        }
        if(AdManager.adClient.parseSpot(sixthResult, false,true)){
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, sixthResult, 8);
            publish(2, !AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds);
        }
        else
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, "", 8);

        //Catch normal spot
        String[] query2a = buildQuery(settings[0], "0");
        AdManager.updateActivity();
        byte[] rawData2a = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query2a, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query2a, false),"");
        fifthResult = "";
        if (rawData2a != null ) {
            fifthResult = new String(rawData2a, "UTF-8");
        }
        if(AdManager.adClient.parseSpot(fifthResult, false,true)){
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, fifthResult, 7);
            publish(1, !AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds);
        }
        else
            AdManager.adClient.storeSpot(!AdManager.statusMessage || AdManager.firstRun || !AdManager.hasStoredAds, "", 7);

          } else

         if (AdManager.requestMode == 1 && !AdManager.richProfile) {//one catch
        //Catch presence spot
        String[] query = buildQuery(AdClient.campaignIds[0], "-1");
        AdManager.updateActivity();
        byte[] rawData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query, false),"");
        firstResult = "";
        if (rawData != null) {
            firstResult = new String(rawData, "UTF-8");
        }
        if(AdManager.adClient.parseSpot(firstResult, false,true)){
            AdManager.adClient.storeSpot(AdManager.statusMessage, firstResult, 8);
            publish(2, AdManager.statusMessage);
        }
        else
            AdManager.adClient.storeSpot(AdManager.statusMessage, "", 8);

        //Catch normal spot
        String[] query2 = buildQuery(AdClient.campaignIds[0], "0");
        AdManager.updateActivity();
        byte[] rawData2 = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query2, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query2, false),"");
        secondResult = "";
        if (rawData2 != null ) {
            secondResult = new String(rawData2, "UTF-8");
        }
        if(AdManager.adClient.parseSpot(secondResult, false,true)){
            AdManager.adClient.storeSpot(AdManager.statusMessage, secondResult, 7);
            publish(1, AdManager.statusMessage);
        }
        else
            AdManager.adClient.storeSpot(AdManager.statusMessage, "", 7);
            } else if (AdManager.requestMode == 3) {

        // Mode 3 sends campaignIds[1] as the spot value, stores in slot 9 and publishes as type 3.
        String[] query = buildQuery(AdClient.campaignIds[0], AdClient.campaignIds[1]);
        AdManager.updateActivity();
        byte[] rawData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.spotPath, query, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.spotPath, query, false),"");
        thirdResult = "";
        if (rawData != null ) {
           thirdResult = new String(rawData, "UTF-8");
        }
        if(AdManager.adClient.parseSpot(thirdResult, false,true)){
            AdManager.adClient.storeSpot(AdManager.statusMessage, thirdResult, 9);
            publish(3, AdManager.statusMessage);
        }
        else
            AdManager.adClient.storeSpot(AdManager.statusMessage, "", 9);
        }
        // Runs after whichever branch ran, or after none.
        AdManager.loadingDone = true;
        // connectionCount allows two reconnects: 0 becomes 1, 1 becomes 2, and at 2 no further
        // reconnect starts.
        if(AdManager.requestMode==1 && AdManager.connectionCount<2){
            AdManager.connectionCount++;
            AdClient.reconnect();//repeat connection
        }
        AdClient.loading = false;
        
        AdManager.updateActivity();
        AdManager.changeState(1);

    } catch (Exception e) {
        // Any exception, from a request, decoding or publish, ends the run with the remaining
        // spots skipped. It sets the same flags as normal completion but never reconnects.
        AdManager.loadingDone = true;
        AdClient.loading = false;
        AdManager.updateActivity();
        AdManager.changeState(1);
       
    }

    }

    /**
     * After this the static arrays must be filled again before a run reaches publish or the
     * routines loop; otherwise the resulting exception ends that run through its catch.
     */
    public static void reset() {
        itemIds=null; labels = null; settings = null; entries=null;
    }
    
    /**
     * Loops over the routes and fetches each route's main image and optional extra image, passing
     * any it gets to storeImages under the given type. The first route is stored with true as the
     * third argument and later routes with false.
     */
    private void publish(int type, boolean stMessage) {
            //Loop through the routes
                Integer routeType = null;
                Vector thisRoute = null;

                // settings[6] is parsed on every pass; "3" visits routes 0, 1 and 2, and a
                // non-numeric value throws out to run's catch.
                for (int i = 0; i < Integer.parseInt(settings[6]); i++) {
                    extraImageData = null;
                    thisRoute = (Vector) entries[i].elementAt(0);
                    // Only route types 1 and 2 fetch images; any other type is skipped.
                    routeType = Integer.valueOf((String)thisRoute.elementAt(0));
                    
                    switch (routeType.intValue()) {

                        case 1:

                            // When the image id is "-1" the whole route is skipped, even if it
                            // names an extra image.
                            if(!thisRoute.elementAt(2).equals("-1")) {
                                String[] query2 = new String[]{
                                    "cn", AdManager.channel,
                                    "ca", settings[0],
                                    "ii", (String)thisRoute.elementAt(2),
                                    "w", AdManager.width,
                                    "h", AdManager.height};
                                 AdManager.updateActivity();
                                 presenceImageData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.imagePath, query2, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.imagePath, query2, false), "");
                                 // extraImageData is cleared for each route, so it holds only
                                 // this route's extra image.
                                 if(!thisRoute.elementAt(3).equals("-1")){
                                     String[] query3 = new String[]{
                                    "cn", AdManager.channel,
                                    "ca", settings[0],
                                    "ai", (String)thisRoute.elementAt(3),
                                    "w", AdManager.width,
                                    "h", AdManager.height};
                                    AdManager.updateActivity();
                                    extraImageData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.imagePath, query3, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.imagePath, query3, false), "");
                                }
                                 // Images are added main image first, then extra, and a route
                                 // where both requests returned null stores nothing.
                                 if(presenceImageData !=null || extraImageData != null){
                                images = new Vector();
                                if(presenceImageData!=null) images.addElement(presenceImageData);
                                if (extraImageData != null) images.addElement(extraImageData);
                                if(i==0)
                                    AdManager.adClient.storeImages(stMessage, type, true, images);
                                else
                                    AdManager.adClient.storeImages(stMessage, type, false, images);
                            }
                            }
                            break;

                        // Unlike type 1, the main image request is made whatever id element 2
                        // holds.
                        case 2:

                                String[] query = new String[]{
                                    "cn", AdManager.channel,
                                    "ca", settings[0],
                                    "ii", (String)thisRoute.elementAt(2),
                                    "w", AdManager.width,
                                    "h", AdManager.height};
                                AdManager.updateActivity();
                                profileImageData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.imagePath, query, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.imagePath, query, false),"");


                                if(!thisRoute.elementAt(3).equals("-1")){
                                     String[] query3 = new String[]{
                                    "cn", AdManager.channel,
                                    "ca", settings[0],
                                    "ai", (String)thisRoute.elementAt(3),
                                    "w", AdManager.width,
                                    "h", AdManager.height};
                                    AdManager.updateActivity();
                                    extraImageData = AdManager.connectionType == 1 ? AdManager.adClient.httpGet(AdManager.buildUrl(AdClient.altBaseUrl+AdManager.imagePath, query3, false), "") : AdClient.fetch(AdManager.buildUrl(AdClient.baseUrl+AdManager.imagePath, query3, false), "");
                                }

                                 if(profileImageData !=null || extraImageData != null){
                                images = new Vector();
                                if(profileImageData!=null) images.addElement(profileImageData);
                                if (extraImageData != null) images.addElement(extraImageData);
                                if(i==0)
                                    AdManager.adClient.storeImages(stMessage, type, true, images);
                                else
                                    AdManager.adClient.storeImages(stMessage, type, false, images);
                            }
                            break;
                         default:
                             break;
               } //end switch

                } //end for

    }

    /**
     * Builds alternating key/value pairs for buildUrl: eight pairs, so sixteen strings. The spot
     * value goes under "oi": "-1" for presence spots and "0" for normal spots. The session comes
     * from AdClient.sessions[0], and "v" is a fixed value.
     */
    private static String[] buildQuery(String cID, String sID) {
        return new String[]{
                    "cn", AdManager.channel,
                    "s", AdClient.sessions[0],
                    "ca", cID,
                    "oi", sID,
                    "v", "18972",
                    "w", AdManager.width,
                    "h", AdManager.height,
                    "ci", AdManager.clientId};
    }



}
