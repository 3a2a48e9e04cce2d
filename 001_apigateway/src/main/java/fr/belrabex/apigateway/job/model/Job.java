package fr.belrabex.apigateway.job.model;

/**
 * A scheduled job, as JobHandler sends it: the body of add and update, with the id of the path and
 * the authenticated user.
 */
public class Job {
    public Long id;
    public String name;
    public String user;
}
