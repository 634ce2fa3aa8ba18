/*
 * Declares the contract for one WebRTC peer connection built on org.webrtc types, plus two nested
 * value holders used to set it up: a session configuration and TURN server credentials. Callers
 * hand an implementation credentials, a remote session description and ICE candidates, then call
 * connect or disconnect; the interface itself fixes no call order.
 */
package com.taldavo.sdk.internal.webrtc;

import java.util.List;
import java.util.Set;

import com.taldavo.sdk.internal.logging.SdkLogger;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public interface RtcPeer {

    /**
     * The fields have no access modifier, so only code in this package can read them after
     * construction.
     */
    class RtcConfiguration {
        final String sessionId;
        final List<PeerConnection.IceServer> iceServers;
        final boolean enableDtls;

        // preRequestedCandidates is accepted but not stored
        public RtcConfiguration(String sessionId, List<PeerConnection.IceServer> iceServers, boolean enableDtls,
                                List<IceCandidate> preRequestedCandidates) {
            this.sessionId = sessionId;
            this.iceServers = iceServers;
            this.enableDtls = enableDtls;
        }
    }

    /**
     * Immutable holder for the four strings describing one TURN server; the constructor checks
     * none of them for null.
     */
    class TurnCredentials {
        public final String url;
        public final String username;
        public final String credential;
        public final String realm;

        public TurnCredentials(String url,
                               String username,
                               String credential,
                               String realm) {
            this.url = url;
            this.username = username;
            this.credential = credential;
            this.realm = realm;
        }
    }

    void setConnectionParams(TurnCredentials creds);

    void addIceCandidate(IceCandidate candidate);

    void setRemoteDescription(SessionDescription sessionDescription);

    /**
     * Array form of addIceCandidate for passing several candidates in one call.
     */
    void addIceCandidates(IceCandidate[] candidates);

    boolean removeStreams(Set<String> streamIds);

    void connect();

    void disconnect();

    void setRemoteLogger(SdkLogger logger);

}
