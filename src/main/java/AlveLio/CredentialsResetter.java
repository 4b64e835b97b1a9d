/*
 * Carries out a reset statement. The connection's reset listener is told of a global or local
 * reset first. For a CREDENTIALS target, OAuth is then reset on each OAuth provider in the chain.
 * An update count of zero is always reported.
 */
package AlveLio;

public class CredentialsResetter extends StatementCommand {

	@Override
	public CommandResult execute() throws Exception {
		ResetTarget target = this.statement.getResetTarget();
		ResetListener listener = ((ProviderConnection)this.connection).getResetListener();

		if(listener!=null) {
			if(target.isGlobal())
				listener.resetGlobal();
			else if(target.isLocal())
				listener.resetLocal();
		}
		
		
		// The target name is compared case-insensitively, and providers are walked through getNext
		// until null.
		if(StringHelper.equalsIgnoreCase(target.getName(), "CREDENTIALS")) {
			MetadataProvider meta = this.getProvider();
			while (meta != null) {
				if (meta instanceof OAuthMetadataProvider) {
					try {
						((OAuthMetadataProvider)meta).resetOAuth();
						// After each successful OAuth reset, an OAuth-aware listener receives
						// another local reset.
						if(listener!=null && (listener instanceof OAuthResetListener))
							listener.resetLocal();
					} catch (Exception e) {
						// A failed OAuth reset is logged at level 2, and the walk goes on to the
						// next provider.
						this.logger.log(2, LogCategory.GENERAL, StringHelper.format("Parameter: {0}", new Object[]{"ResetOAuth failed. Error:"+StringHelper.getErrorMessage(e)}));
					}
				}
				meta = meta.getNext();
			}
		}
		
		return new CommandResultBuilder(this.logger, null).setUpdateCount(0).build();
	}
}
