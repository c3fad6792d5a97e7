/*
 * An immutable pair of mobile and validation code, set once in the constructor, with no getters.
 */
package im.fenqi.qumanfen.model;

/**
 * Body of the login request.
 */
public class Login {

    private String mobile;
    private String validateCode;

    public Login(String mobile, String validateCode) {
        this.mobile = mobile;
        this.validateCode = validateCode;
    }
}
