/* Stand-in for the framework's IProcess: a unit of work handed to an ISS. */
package pt.bratevex.iss;

public interface IProcess {

    ProcessResults execute();
}
