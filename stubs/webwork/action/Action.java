/* Part of the host stand-in (stubs/): a web action and its standard result names. Not the real host API. */
package webwork.action;

public interface Action
{
    String SUCCESS = "success";
    String INPUT = "input";
    String ERROR = "error";

    /** Runs the action and returns the name of its result. */
    String execute() throws Exception;
}
