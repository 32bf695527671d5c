/* Stand-in for the framework's ProcessResults: what a process gave back (nothing the callers read). */
package pt.bratevex.iss;

public class ProcessResults {
}
