package com.prirotix.mobile.user;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.prirotix.mobile.AWSConfiguration;
import com.prirotix.mobile.util.ThreadUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This object manages the user's Amazon Cognito identity for the application.
 */
public class IdentityManager {

    private final AWSCredentialsProviderHolder credentialsProviderHolder;

    private final ClientConfiguration clientConfiguration;
    private final Context appContext;
    private final ExecutorService executorService = Executors
            .newFixedThreadPool(2);

    /**
     * Constructor. Creates the Cognito credentials provider and starts
     * fetching the identity ID in the background.
     * 
     * @param context
     *            the context to use (context of the application).
     * @param clientConfiguration
     *            the client configuration for the underlying AWS service calls.
     */
    public IdentityManager(final Context context,
            final ClientConfiguration clientConfiguration) {

        appContext = context;
        this.clientConfiguration = clientConfiguration;

        credentialsProviderHolder = new AWSCredentialsProviderHolder();

        initializeCognito(appContext, clientConfiguration);
        this.getUserID(null);
    }

    /**
     * Sets the credentials provider.
     * 
     * @param context
     *            the application context.
     * @param cognitoProvider
     *            the provider to set.
     */
    private void setCredentialsProvider(final Context context,
            final CognitoCachingCredentialsProvider cognitoProvider) {

        credentialsProviderHolder.setUnderlyingProvider(cognitoProvider);
    }

    /**
     * Initializes the Amazon Cognito credentials provider.
     * 
     * @param context
     *            the application context.
     * @param clientConfiguration
     *            the client configuration for the underlying AWS service calls.
     */
    private void initializeCognito(final Context context,
            final ClientConfiguration clientConfiguration) {

        final CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context, "YOUR_COGNITO_IDENTITY_POOL_ID",
                AWSConfiguration.AMAZON_COGNITO_REGION, clientConfiguration);
        setCredentialsProvider(context, credentialsProvider);
    }
    
    public boolean areCredentialsExpired() {
    	Date credentialsExpiry = credentialsProviderHolder.getUnderlyingProvider().getSessionCredentitalsExpiration();
    	
    	if (credentialsExpiry == null) {
    		return true;
    	}
    	
    	long now = System.currentTimeMillis();
    	now -= (SDKGlobalConfiguration.getGlobalTimeOffset() * 1000);
    	
    	long timeRemaining = credentialsExpiry.getTime() - now;
    	
    	return timeRemaining < 0;
    	
    }

    /**
     * Gets the credentials provider.
     * 
     * @return the credentials provider.
     */
    public AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProviderHolder;
    }

    /**
     * Gets the underlying provider.
     * 
     * @return underlying provider.
     */
    public CognitoCachingCredentialsProvider getUnderlyingProvider() {
        return credentialsProviderHolder.getUnderlyingProvider();
    }

    /**
     * 
     * @return the cached user identity ID, null if not cached.
     */
    public String getCachedUserID() {
        return credentialsProviderHolder.getUnderlyingProvider()
                .getCachedIdentityId();
    }

    /**
     * Calls the underlying provider to get the user's identity ID.
     * 
     * @param handler
     *            the handler for callbacks back to the caller.
     */
    public void getUserID(final IdentityHandler handler) {
    	
		new Thread(new Runnable() {
			
			Exception exception = null;
			
			@Override
			public void run() {
				
				String id = null;
				
				try {
					id = credentialsProviderHolder.getUnderlyingProvider().getIdentityId();
					
				} catch (Exception e) {
					exception = e;
					
				} finally {
					
					if (handler == null) {
						return;
					}
					
					final String result = id;
					ThreadUtils.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							if (exception != null) {
								handler.handleError(exception);
								
							} else if (result != null) {
								handler.handleIdentityID(result);
								
							} else {
								handler.handleIdentityID(null);
							}
						}
					});
				}
			}
		}).start();
    }

    /**
     * An interface which should be implemented to receive callbacks for
     * asynchronous calls to the identity provider.
     */
    public interface IdentityHandler {
        /**
         * Handle the returned identity id.
         * 
         * @param id
         *            the identity ID.
         */
        public void handleIdentityID(String id);

        /**
         * Handle errors which result from getting an identity ID.
         */
        public void handleError(Exception exception);
    }

    /**
     * A holder class for the credentials provider that allows the underlying
     * provider to be replaced.
     */
    private class AWSCredentialsProviderHolder implements
            AWSCredentialsProvider {

        private volatile CognitoCachingCredentialsProvider underlyingProvider;

        @Override
        public AWSCredentials getCredentials() {
            return underlyingProvider.getCredentials();
        }

        @Override
        public void refresh() {
            underlyingProvider.refresh();
        }

        public CognitoCachingCredentialsProvider getUnderlyingProvider() {
            return underlyingProvider;
        }

        public void setUnderlyingProvider(
                CognitoCachingCredentialsProvider underlyingProvider) {
            this.underlyingProvider = underlyingProvider;
        }
    }

}
