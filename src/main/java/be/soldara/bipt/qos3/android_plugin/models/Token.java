/*
 * Wraps a token state made of a UUID and a list of authority strings, readable and replaceable
 * through getters and setters.
 */
package be.soldara.bipt.qos3.android_plugin.models;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Token {

    /**
     * A non-static inner class, so each TokenState needs an enclosing Token to be created. Its
     * authorities list starts empty rather than null.
     */
    public class TokenState {
        private UUID id;
        private List<String> authorities;

        public TokenState() {
            this.authorities = new ArrayList<>();
        }

        public UUID getId() {
            return id;
        }

        public List<String> getAuthorities() {
            return authorities;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public void setAuthorities(List<String> authorities) {
            this.authorities = authorities;
        }
    }

    private TokenState tokenState;

    public TokenState getTokenState() {
        return tokenState;
    }

    public void setTokenState(TokenState tokenState) {
        this.tokenState = tokenState;
    }
}
