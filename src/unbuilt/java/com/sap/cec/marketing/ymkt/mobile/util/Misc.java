/*
 * Static helpers for a marketing service whose JSON responses keep their payload under "d". They
 * build a credential string and tenant headers, turn responses into model lists, and turn offers
 * and recommendation inputs into JSON request objects. Parsers walk the envelope with Gson. They
 * then pass each element's JSON text to a new Jackson ObjectMapper that ignores unknown
 * properties. Offer mapping stamps each result with the current time and with the configuration's
 * source system and client.
 */
package com.sap.cec.marketing.ymkt.mobile.util;

import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.cec.marketing.ymkt.mobile.configuration.model.Configuration;
import com.sap.cec.marketing.ymkt.mobile.offers.OfferDetails;
import com.sap.cec.marketing.ymkt.mobile.offers.model.CouponModel;
import com.sap.cec.marketing.ymkt.mobile.offers.model.MarketingLocation;
import com.sap.cec.marketing.ymkt.mobile.offers.model.OfferContent;
import com.sap.cec.marketing.ymkt.mobile.offers.recommendation.BasketObjects;
import com.sap.cec.marketing.ymkt.mobile.offers.recommendation.ContextParams;
import com.sap.cec.marketing.ymkt.mobile.offers.recommendation.LeadingObjects;
import com.sap.cec.marketing.ymkt.mobile.offers.recommendation.OfferRecommendation;
import com.sap.cec.marketing.ymkt.mobile.offers.recommendation.Results;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.simple.JSONObject;

public class Misc {

    public Misc() {
    }

    /**
     * Joins the id and password with a colon and Base64-encodes the bytes in the platform default
     * charset; NO_WRAP keeps the result on one line so it fits in a header. A null argument is
     * joined as the text "null".
     */
    public static String getAuthenticationToken(String userId, String password) {
        String userCredentials = userId + ":" + password;
        return Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
    }

    public OfferDetails parseOffer(String offerInfo) {
        return new OfferDetails();
    }

    public static List<MarketingLocation> parseMarketingLocationAndConstructObject(String responseString) throws IOException {

        JsonParser parser = new JsonParser();
        // Throws if the top level is not a JSON object; a missing "d" member yields null here and
        // the method returns an empty list.
        JsonObject finalObject = parser.parse(responseString).getAsJsonObject();
        JsonObject dataObject = finalObject.getAsJsonObject("d");
        List<MarketingLocation> marketingLocationsList = new ArrayList<MarketingLocation>();
        JsonObject finalObjectOfInnerArray;

        if ((dataObject != null) && !dataObject.isJsonNull()) {

            // A missing "results" member yields null and is treated like an empty array.
            JsonArray resultsArray = dataObject.getAsJsonArray("results");

            if (resultsArray != null && resultsArray.size() > 0) {

                for (int cnt = 0; cnt < resultsArray.size(); cnt++) {

                    JsonElement elem = resultsArray.get(cnt);
                    // The tag ends in the element index, e.g. "Marketing Location0" for the first
                    // element.
                    Log.d("Marketing Location" + cnt, elem.toString());
                    finalObjectOfInnerArray = elem.getAsJsonObject();
                    ObjectMapper mapperObj = new ObjectMapper();
                    // Each element is round-tripped through text, from Gson output into Jackson,
                    // and extra fields are ignored; a Jackson read failure throws IOException out
                    // of the method, and the elements parsed so far are lost.
                    MarketingLocation location = mapperObj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(finalObjectOfInnerArray.toString(), MarketingLocation.class);
                    marketingLocationsList.add(location);

                }
            }
        }

        return marketingLocationsList;
    }


    /**
     * Same envelope as the location parser. "d" must contain a "results" member, because
     * get("results") returns null when it is missing and the isJsonNull call then throws.
     */
    public static List<OfferContent> parseOfferDataAndConstruct(String responseString) throws IOException {

        JsonParser parser = new JsonParser();
        JsonObject finalObject = parser.parse(responseString).getAsJsonObject();

        JsonObject dataObject = finalObject.getAsJsonObject("d");

        List<OfferContent> offerList = new ArrayList<OfferContent>();
        JsonObject finalObjectOfInnerArray;

        // The null check and the array read both use lowercase "results", the OData key.
        if (dataObject != null && !dataObject.isJsonNull() && !(dataObject.get("results").isJsonNull())) {

            JsonArray resultsArray = dataObject.getAsJsonArray("results");
            // The check above has already found a "results" value, so the size can be logged
            // before the null check below.
            Log.d("Number of Offers==", String.valueOf(resultsArray.size()));

            if (resultsArray != null && resultsArray.size() > 0) {

                for (int cnt = 0; cnt < resultsArray.size(); cnt++) {

                    JsonElement elem = resultsArray.get(cnt);
                    Log.d("Offer Data" + cnt, elem.toString());
                    finalObjectOfInnerArray = elem.getAsJsonObject();
                    ObjectMapper mapperObj = new ObjectMapper();
                    // Same per-element handling as the location parser, but produces OfferContent
                    // beans.
                    OfferContent offerModel = mapperObj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(finalObjectOfInnerArray.toString(), OfferContent.class);
                    offerList.add(offerModel);

                }
            }
        }

        return offerList;

    }

    /**
     * Copies the system and client from the configuration, and the id, name and image from the
     * offer. The offer's target link is used as both target and tracking URL. createdAt is the
     * current epoch milliseconds passed through TimeStampFormatterUtil. Jackson then turns the
     * bean's properties into a map, whose entries are copied into an org.json.simple object.
     */
    public static JSONObject mapOffer(Configuration configuration, OfferContent offerContent) {

        OfferDetails offerDetails = new OfferDetails();
        offerDetails.setSystem(configuration.getSourceSystem().getSystem());
        offerDetails.setClient(configuration.getSourceSystem().getClient());
        offerDetails.setOfferId(offerContent.getOfferId());
        offerDetails.setOfferName(offerContent.getOffer());
        offerDetails.setOfferImage(offerContent.getContentSource());
        String formatedTimeStamp = TimeStampFormatterUtil.formatTimestamp(String.valueOf((new Date()).getTime()));
        offerDetails.setCreatedAt(formatedTimeStamp);
        offerDetails.setOfferTargetURL(offerContent.getFC_TargetLink());
        offerDetails.setOfferTrackingURL(offerContent.getFC_TargetLink());

        ObjectMapper objectMapper = new ObjectMapper();
        // HashMap.class is raw, so each value has whatever type Jackson gives that property,
        // whatever the String, String declaration says.
        HashMap<String, String> offerMap = objectMapper.convertValue(offerDetails, HashMap.class);
        Log.d("offerMap", offerMap.toString());

        JSONObject json = new JSONObject();
        json.putAll(offerMap);

        return json;
    }

    /**
     * Same field mapping as mapOffer, but it returns beans. Each element gets its own timestamp,
     * taken when that element is built. An empty input list gives an empty result.
     */
    public static List<OfferDetails> mapOfferContentToOfferDetails(Configuration configuration, List<OfferContent> offerContentList) {

        List<OfferDetails> offerDetailsList = new ArrayList<OfferDetails>();

        for (OfferContent offerContent : offerContentList) {

            OfferDetails offerDetails = new OfferDetails();
            offerDetails.setSystem(configuration.getSourceSystem().getSystem());
            offerDetails.setClient(configuration.getSourceSystem().getClient());
            offerDetails.setOfferId(offerContent.getOfferId());
            offerDetails.setOfferName(offerContent.getOffer());
            offerDetails.setOfferImage(offerContent.getContentSource());
            String formatedTimeStamp = TimeStampFormatterUtil.formatTimestamp(String.valueOf((new Date()).getTime()));
            offerDetails.setCreatedAt(formatedTimeStamp);
            offerDetails.setOfferTargetURL(offerContent.getFC_TargetLink());
            offerDetails.setOfferTrackingURL(offerContent.getFC_TargetLink());

            offerDetailsList.add(offerDetails);
        }

        return offerDetailsList;
    }

    /**
     * Builds the recommendation request body. Five context parameters are numbered 0 to 4 in fixed
     * order: medium MOBILE_APP, medium type "01", then the latitude, longitude and language
     * arguments. The basket, result and leading lists are empty, the user and origin ids are
     * empty, and the scenario id is the last argument.
     */
    public static org.json.JSONObject constructOfferRecommendationModel(String userLatitude, String userLongitude, String language, String recommendationId) throws JSONException, IOException {

        OfferRecommendation offerRecommendation = new OfferRecommendation();
        ArrayList<BasketObjects> basketObjectsList = new ArrayList<BasketObjects>();
        ArrayList<Results> resultList = new ArrayList<Results>();
        ArrayList<LeadingObjects> leadingObjectsList = new ArrayList<LeadingObjects>();
        List<ContextParams> contextParamsList = new ArrayList<ContextParams>();

        ContextParams connMedium = new ContextParams();
        connMedium.setContextId(0);
        connMedium.setName("P_COMM_MEDIUM");
        connMedium.setValue("MOBILE_APP");

        ContextParams contMediumType = new ContextParams();
        contMediumType.setContextId(1);
        contMediumType.setName("P_CONT_MEDIUM_TYPE");
        contMediumType.setValue("01");

        ContextParams latitude = new ContextParams();
        latitude.setContextId(2);
        latitude.setName("P_CURRENT_LATITUDE");
        latitude.setValue(userLatitude);

        ContextParams longitude = new ContextParams();
        longitude.setContextId(3);
        longitude.setName("P_CURRENT_LONGITUDE");
        longitude.setValue(userLongitude);

        ContextParams language_param = new ContextParams();
        language_param.setContextId(4);
        language_param.setName("P_LANGUAGE");
        language_param.setValue(language);

        contextParamsList.add(connMedium);
        contextParamsList.add(contMediumType);
        contextParamsList.add(latitude);
        contextParamsList.add(longitude);
        contextParamsList.add(language_param);

        //Setting values
        offerRecommendation.setBasketObjectsList(basketObjectsList);
        offerRecommendation.setResultList(resultList);
        offerRecommendation.setLeadingObjectsList(leadingObjectsList);
        offerRecommendation.setUserId("");
        offerRecommendation.setUserOriginId("");
        offerRecommendation.setContextParamsList(contextParamsList);
        offerRecommendation.setRecommendationScenarioId(recommendationId);

        // The bean is converted to a map, written as a JSON string and parsed into org.json's
        // JSONObject; a serialisation failure surfaces as the declared IOException.
        ObjectMapper mapperObj = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HashMap<String, String> offerRecommendationMap = mapperObj.convertValue(offerRecommendation, HashMap.class);
        String requestpayload = mapperObj.writeValueAsString(offerRecommendationMap);
        Log.d("offerRecommendationMap", offerRecommendationMap.toString());

        return new org.json.JSONObject(requestpayload);

    }

    /**
     * Expects d.Results.results: a capitalised "Results" object holding a lowercase "results"
     * array. If "Results" is missing under "d", get returns null and the isJsonNull call throws.
     */
    public static List<Results> parseOfferRecommendation(org.json.JSONObject responseString) {

        String responseJsonString = responseString.toString();
        JsonParser parser = new JsonParser();
        JsonObject finalObject = parser.parse(responseJsonString).getAsJsonObject();

        JsonObject dataObject = finalObject.getAsJsonObject("d");
        List<Results> offerRecommendationList = new ArrayList<Results>();

        if (dataObject != null && !dataObject.isJsonNull() && !(dataObject.get("Results").isJsonNull())) {

            JsonObject finalResultObject = dataObject.getAsJsonObject("Results");
            JsonObject finalResultObjectOfInnerArray;

            if ((finalResultObject != null) && !finalResultObject.isJsonNull()) {

                // The lowercase "results" array is required here: when it is missing, the size
                // call throws.
                JsonArray resultsArray = finalResultObject.getAsJsonArray("results");
                Log.d("Number of Offers==", String.valueOf(resultsArray.size()));

                if (resultsArray.size() > 0) {

                    for (int cnt = 0; cnt < resultsArray.size(); cnt++) {

                        JsonElement elem = resultsArray.get(cnt);
                        Log.d("Offer Data" + cnt, elem.toString());
                        finalResultObjectOfInnerArray = elem.getAsJsonObject();
                        ObjectMapper mapperObj = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Results results = null;
                        // An element Jackson cannot read is printed and stored as null, so on
                        // return the list length equals the array length.
                        try {
                            results = mapperObj.readValue(finalResultObjectOfInnerArray.toString(), Results.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        offerRecommendationList.add(results);
                    }
                }
            }
        }

        return offerRecommendationList;
    }

    /**
     * Reads a single coupon rather than an array: "d" is one object whose five fields become one
     * CouponModel, so the list holds zero or one entry.
     */
    public static List<CouponModel> buildCouponModel(org.json.JSONObject couponData) {

        String couponDataString = couponData.toString();
        JsonParser parser = new JsonParser();
        JsonObject finalObject = parser.parse(couponDataString).getAsJsonObject();
        JsonObject dataObject = finalObject.getAsJsonObject("d");
        // A missing "d" is logged as "null" and then gives an empty list through the check below.
        Log.d("d", String.valueOf(dataObject));
        List<CouponModel> couponModelList = new ArrayList<CouponModel>();


        if (dataObject != null && !dataObject.isJsonNull()) {

            // All five keys must be present as primitives; a missing key makes getAsJsonPrimitive
            // return null and getAsString throw.
            String couponCode = dataObject.getAsJsonPrimitive("CouponCode").getAsString();
            String eanCodeImageUrl = dataObject.getAsJsonPrimitive("EANCodeImageUrl").getAsString();
            String qrCodeImageURL = dataObject.getAsJsonPrimitive("QRCodeImageURL").getAsString();
            String validityStartDateTime = dataObject.getAsJsonPrimitive("ValidityStartDateTime").getAsString();
            String validityEndDateTime = dataObject.getAsJsonPrimitive("ValidityEndDateTime").getAsString();

            CouponModel couponModel = new CouponModel(couponCode, eanCodeImageUrl, qrCodeImageURL, validityStartDateTime, validityEndDateTime);
            couponModelList.add(couponModel);

            Log.d("obj", couponCode.toString());
        }

        return couponModelList;
    }

    /**
     * Overwrites any existing entries for both keys. For example, system "ABC" and client "100"
     * give Destination "abc_100" and Tenant "abc100"; only the system part is lowercased in
     * Destination, while Tenant lowercases the whole joined string.
     */
    public static void addHeaders(Map<String, String> headers, Configuration configuration) {
        headers.put("Destination", configuration.getSourceSystem().getSystem().toLowerCase() + "_" + configuration.getSourceSystem().getClient());
        headers.put("Tenant", (configuration.getSourceSystem().getSystem() + configuration.getSourceSystem().getClient()).toLowerCase());
    }
}
