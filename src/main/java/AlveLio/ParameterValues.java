package AlveLio;

import java.util.ArrayList;

/** The values bound to a statement's parameters, in marker order. */
public class ParameterValues extends ArrayList<ParameterValue>
{
}
