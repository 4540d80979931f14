package oracle.eclipse.tools.common.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Adds a builder's command to a project's build spec, or removes it.
 */
public class BuilderEnabler {
	private final String fBuilderId;

	public BuilderEnabler(String builderId) {
		this.fBuilderId = builderId;
	}

	/**
	 * An added command goes to the end of the build spec, after the builders already there.
	 */
	public void setEnabled(IProject project, boolean enabled) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		commands.removeIf(command -> command.getBuilderName().equals(fBuilderId));
		if (enabled) {
			ICommand command = description.newCommand();
			command.setBuilderName(fBuilderId);
			commands.add(command);
		}
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}
}
