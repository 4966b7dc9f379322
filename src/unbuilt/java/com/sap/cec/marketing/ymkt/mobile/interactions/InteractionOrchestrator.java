package com.sap.cec.marketing.ymkt.mobile.interactions;

import com.sap.cec.marketing.ymkt.mobile.interactions.model.BaseInteraction;
import com.sap.cec.marketing.ymkt.mobile.responsehandler.ResponseHandler;
import com.sap.cec.marketing.ymkt.mobile.util.TimeStampFormatterUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * InteractionOrchestrator Object to Fill Interaction Attributes via Method Chaining and to Make API Calls
 *
 */
public class InteractionOrchestrator {
    /**
     * Interactions build up in the order added and are never cleared, so calling execute again
     * sends the earlier ones as well.
     */
    private List<BaseInteraction> baseInteractions;

    /**
     * Constructs a new InteractionOrchestrator
     */
    public InteractionOrchestrator() {
        this.baseInteractions = new ArrayList<>();
    }

    /**
     * Sets attributes of Interaction Object;
     * @param communicationMedium
     * @param contactId
     * @param contactIdOrigin
     * @param interactionType
     * @return InteractionOrchestrator Object
     */
    public InteractionOrchestrator addInteraction(String communicationMedium,
                                                  String contactId,
                                                  String contactIdOrigin,
                                                  String interactionType){
        // Each interaction is stamped with the time addInteraction was called, not the time
        // execute sends it. The milliseconds since the epoch are passed to the formatter as a
        // decimal string.
        long timeStamp = new Date().getTime();
        this.baseInteractions.add(new BaseInteraction(communicationMedium,
                                                      contactId,
                                                      contactIdOrigin,
                                                      TimeStampFormatterUtil.formatTimestamp(String.valueOf(timeStamp)),
                                                      interactionType));
        return this;
    }

    /**
     * Invokes the InteractionManager Class
     * and Passes the InteractionOrchestrator object Values
     * @return ResponseHandler
     */
    public ResponseHandler execute(){
        // A new InteractionManager is created on every call; an empty list is passed through
        // without any check.
        return new InteractionManager().createInteraction(baseInteractions);
    }
}
