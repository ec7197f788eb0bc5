/*
 * Callbacks that NetworkHandler calls after each delayed connectivity check.
 */
package se.sr.sport.services;

public interface INetworkObserver
{
    void connectionLost();
    
    void connectionEstablished();
}
