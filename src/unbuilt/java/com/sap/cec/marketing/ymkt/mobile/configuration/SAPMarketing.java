package com.sap.cec.marketing.ymkt.mobile.configuration;

import android.util.Log;

import com.sap.cec.marketing.ymkt.mobile.client.RestClient;
import com.sap.cec.marketing.ymkt.mobile.client.TokenClient;
import com.sap.cec.marketing.ymkt.mobile.client.YmktHttpClient;
import com.sap.cec.marketing.ymkt.mobile.configuration.model.Configuration;
import com.sap.cec.marketing.ymkt.mobile.configuration.parser.ConfigurationParser;
import com.sap.cec.marketing.ymkt.mobile.exceptions.SAPMarketingUnconfiguredException;
import com.sap.cec.marketing.ymkt.mobile.tracker.model.DirectTracker;
import com.sap.cec.marketing.ymkt.mobile.tracker.model.MiddlewareTracker;

/**
 * SAPMarketing class is to manage the Configuration Instance
 */
public class SAPMarketing {
    private static SAPMarketing sapMarketing = null;
    private Configuration configuration;
    private Boolean enableDetailedLogs;

    private SAPMarketing(){
        this.enableDetailedLogs = false;
    }

    /**
     * Singleton instance of SAPMarketing
     * @return SAPMarketing
     */
    public static SAPMarketing getInstance() {
        // This lazy check is not synchronized, so two threads calling it at the same time could
        // each create an instance.
        if (sapMarketing == null) {
            sapMarketing = new SAPMarketing();
        }
        return sapMarketing;
    }

    /**
     * Initialize the Configuration Instance With Initial Settings
     * @param config
     * @return SAPMarketing
     */
    public SAPMarketing setup(String config) {
        Log.d("Startup","Configuration Getting Initiallized");
        //Configuration Parser
        this.configuration = ConfigurationParser.parseConfiguration (config);
        //Encapsulating RestClient Instance into the Configuration Instance
        this.configuration.setRestClient(RestClient.getInstance());
        //Encapsulating TokenClient Instance into the Configuration Instance
        this.configuration.setTokenClient(TokenClient.getInstance());
        //Encapsulating HttpClient Instance into the Configuration Instance
        this.configuration.setHttpClient(YmktHttpClient.getInstance());
        //Setting Client to Tracker Based on Scheme
        if (this.configuration.getSourceSystem().getTracker().getScheme().equals("DIRECT")) {
            this.configuration.setTrackable (new DirectTracker (this.configuration.getRestClient(), this.configuration.getSourceSystem().getTracker().getEnabled()));
        } else {
            this.configuration.setTrackable (new MiddlewareTracker (this.configuration.getRestClient(), this.configuration.getSourceSystem().getTracker().getEnabled()));
        }
        Log.d("Startup","Configuration Successfully Initiallized");
        return this;
    }

    /**
     * Enable the Detailed Logs
     * @return SAPMarketing
     */
    public SAPMarketing enableDetailedLogs() {
        enableDetailedLogs = true;
        return this;
    }

    /**
     * Disable the Detailed Logs
     * @return SAPMarketing
     */
    public SAPMarketing disableDetailedLogs() {
        enableDetailedLogs = false;
        return this;
    }

    /**
     * Return the Detailed Logs Flag
     * @return Boolean
     */
    public Boolean isDetailedLogsEnabled() {
        return enableDetailedLogs;
    }

    /**
     *  @return Configuration
     */
    public Configuration getConfiguration() {
        // Callers must run setup before making requests; until then every request path fails here
        // with an unchecked exception.
        if (configuration == null) {
            throw new SAPMarketingUnconfiguredException("SAP Marketing not configured. Kindly configure SAPMarketing before executing requests");
        }
        return configuration;
    }
}
