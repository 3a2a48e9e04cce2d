package fr.belrabex.apigateway.productionUnit.model;

/**
 * A production unit, as ProductionUnitHandler sends it: the body of create and update, with the
 * authenticated user as updateLogin.
 */
public class ProductionUnit {
    public Integer id;
    public String code;
    public String name;
    public String updateLogin;
}
