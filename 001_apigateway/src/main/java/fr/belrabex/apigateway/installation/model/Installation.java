package fr.belrabex.apigateway.installation.model;

/**
 * An installation, as InstallationHandler sends it: the body of create and update, with the
 * authenticated user as updateLogin.
 */
public class Installation {
    public Integer id;
    public String code;
    public String name;
    public String updateLogin;
}
