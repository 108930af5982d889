// Stand-in for the outside sign-in service behind it.taldalor.gigya.GigyaHelper. It holds the
// accounts of the backend replacement's data file and gives the sign-in token of an account for
// its e-mail and password, or for the Facebook or Twitter account linked to it; the backend's
// userLogin turns that token into the app's token.
package signin;

import server.BackendServer;

public class SignInService {

    public static class SignInException extends Exception {
        public SignInException(String message) {
            super(message);
        }
    }

    public static String login(String email, String password) throws SignInException {
        for (BackendServer.Account account : BackendServer.accounts()) {
            if (account.getEmail().equalsIgnoreCase(email.trim()) && account.getPassword().equals(password)) {
                return BackendServer.signInToken(account.getEmail());
            }
        }
        throw new SignInException("E-mail o password non validi");
    }

    /** provider: "FACEBOOK" or "TWITTER"; the first account linked to it signs in. */
    public static String socialLogin(String provider) throws SignInException {
        for (BackendServer.Account account : BackendServer.accounts()) {
            if ((provider.equals("FACEBOOK") ? account.getFacebook() : account.getTwitter()) != null) {
                return BackendServer.signInToken(account.getEmail());
            }
        }
        throw new SignInException("Nessun account collegato a " + provider);
    }
}
