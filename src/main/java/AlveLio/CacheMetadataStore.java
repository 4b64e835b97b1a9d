/*
 * Keeps catalog, schema, table, procedure, function, column, index and parameter metadata in six
 * cache tables reached through CacheConnection. A status table records, per scope, whether a
 * listing was cached as empty ("E") or filled ("F"). Readers check rows and status on a read
 * connection. They return null when the cache cannot answer, or an empty array when emptiness was
 * recorded. Writers use a connection with auto-commit off: optional lock, delete old rows, batch
 * insert, replace status, unlock, then commit or roll back and rethrow. initialize sets cacheKey
 * and creates missing tables, so it runs before the other calls.
 */
package AlveLio;

import java.util.ArrayList;

final class CacheMetadataStore extends MetadataCache {
   /**
    * Static, so every instance in the JVM shares it; lookup and store acquire this instance's
    * LockSet from it by cacheKey, and close releases it by the same key in non-pooling mode.
    */
   private static LockRegistry lockRegistry = new LockRegistry();
   /**
    * Status rows are written by the cache* methods and read by the get* methods; they let a reader
    * tell an empty cached listing from one never cached.
    */
   private final StatusTable statusTable;
   /**
    * One table holds catalogs, schemas, tables, procedures and functions, which is why each of
    * those writers locks this table together with the status table.
    */
   private final ObjectsTable objectsTable;
   private final ColumnsTable columnsTable;
   private final ProcedureParamsTable procedureParamsTable;
   private final FunctionParamsTable functionParamsTable;
   private final IndexesTable indexesTable;
   /**
    * Read from the driver properties and only used to place the cache tables; a null value is
    * passed to TableNameBuilder as given.
    */
   private String cacheCatalog;
   private String cacheSchema;
   /**
    * Used only when pooling is off: created lazily under the ROOT monitor, kept for the life of
    * the instance and closed in close.
    */
   private CacheConnection readConnection;
   /**
    * Same lifecycle as readConnection, but opened through openWriteConnection, so it carries
    * auto-commit off and has passed the transaction check.
    */
   private CacheConnection writeConnection;
   /**
    * Acquired lazily on the first lookup or store and then kept, so the cacheKey in effect at that
    * first call is the one it is bound to.
    */
   private LockSet lockSet;
   /**
    * Built in initialize from the connection URL and null before that; it keys both the acquire in
    * lookup and store and the release in close.
    */
   protected String cacheKey;
   /**
    * Decides whether every get/release pair opens and closes a connection per call or reuses the
    * two shared fields.
    */
   private boolean poolingEnabled;

   /**
    * Resolves the six cache table names once, with the optional prefix, and defers opening any
    * connection to first use.
    */
   public CacheMetadataStore(DriverContext driverContext, String prefix) {
      super(driverContext);
      this.cacheCatalog = context.getProperty("cachecatalog");
      this.cacheSchema = context.getProperty("cacheschema");
      // A prefix of "app" gives names such as "app_sys_metadata_status"; a null or empty prefix
      // gives "sys_metadata_status".
      prefix = StringHelper.isEmpty(prefix) ? "" : prefix + "_";
      // Each name is qualified with the configured cache catalog and schema, so every table of one
      // instance lives in the same place.
      this.statusTable = new StatusTable(TableNameBuilder.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_status").build());
      this.columnsTable = new ColumnsTable(TableNameBuilder.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_columns").build());
      this.objectsTable = new ObjectsTable(TableNameBuilder.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_objects").build());
      this.indexesTable = new IndexesTable(TableNameBuilder.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_indexes").build());
      this.procedureParamsTable = new ProcedureParamsTable(TableNameBuilder.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_spparams").build());
      this.functionParamsTable = new FunctionParamsTable(TableNameBuilder.of(this.cacheCatalog, this.cacheSchema, prefix + "sys_metadata_funcparams").build());
      this.readConnection = null;
      this.writeConnection = null;
      // Defaults to false, so without the property the shared-connection path is used.
      this.poolingEnabled = context.getBooleanProperty("CacheDbHasPoolingEnabled", false);
   }

   /**
    * Under pooling, each call opens a new connection, which releaseReadConnection closes.
    * Otherwise one connection is created on first use and returned on later calls.
    */
   private CacheConnection getReadConnection() throws Exception {
      CacheConnection connection;
      if (this.poolingEnabled) {
         // A pooled read connection is opened and given isolation level 0 on every call; the
         // shared connection below gets no isolation call.
         connection = context.openConnection(true);
         connection.open();
         connection.setTransactionIsolation(0);
         return connection;
      } else {
         if (this.readConnection == null) {
            // Double-checked creation: the monitor comes from lookup, which acquires the lockSet
            // with the current cacheKey, so this must not run before initialize has set that key.
            synchronized(this.lookup("ROOT", null, null, null)) {
               // Rechecked inside the monitor so two threads that both saw null do not each open a
               // connection.
               if (this.readConnection == null) {
                  this.readConnection = context.openConnection(true);
                  this.readConnection.open();
               }
            }
         }

         return this.readConnection;
      }
   }

   /**
    * Pairs with getReadConnection: it closes only pooled connections, so callers can call it in
    * finally in both modes without closing the shared one.
    */
   private void releaseReadConnection(CacheConnection connection) throws Exception {
      if (this.poolingEnabled) {
         connection.close();
      }

   }

   /**
    * Same two modes as getReadConnection, but connections come from openWriteConnection, so each
    * has auto-commit off and has passed the transaction check.
    */
   private CacheConnection getWriteConnection() throws Exception {
      if (this.poolingEnabled) {
         return this.openWriteConnection();
      } else {
         if (this.writeConnection == null) {
            synchronized(this.lookup("ROOT", null, null, null)) {
               if (this.writeConnection == null) {
                  this.writeConnection = this.openWriteConnection();
               }
            }
         }

         return this.writeConnection;
      }
   }

   /**
    * The failed flag stays true until auto-commit has been disabled, so any exception before that
    * point makes the finally block close a connection that was already created.
    */
   private CacheConnection openWriteConnection() throws Exception {
      CacheConnection connection = null;
      boolean failed = true;

      try {
         try {
            connection = context.openConnection(true);
            connection.open();
         } catch (Exception e) {
            // A failed open is wrapped as a METADATA error; connection may already be non-null
            // here, and the finally block closes it.
            throw ErrorFactory.create(ErrorCategory.METADATA, e, "Error while connect to the write realDb.", new Object[0]);
         }

         // Every writer here commits or rolls back its steps as one unit, so a connection without
         // transactions is refused instead of letting writes apply one by one.
         if (!connection.getCapabilities().supportsTransactions) {
            String message = "The realDB doesn't support transaction! The metadata cache failed!";
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, message);
            }

            throw ErrorFactory.create(ErrorCategory.METADATA, message);
         }

         try {
            // With auto-commit off, deletes, batch inserts and status changes stay invisible until
            // the writer's commit, and a rollback can discard them together.
            connection.setAutoCommit(false);
            failed = false;
         } catch (Exception e) {
            throw ErrorFactory.create(ErrorCategory.METADATA, e, "Unable to disable the auto-commit feature.", new Object[0]);
         }

         return connection;
      } finally {
         // close a half-opened connection
         if (failed) {
            if (connection != null) {
               connection.close();
            }
         }

      }
   }

   /**
    * Mirrors releaseReadConnection: only a pooled write connection is closed; the shared one stays
    * open until close.
    */
   private void releaseWriteConnection(CacheConnection connection) throws Exception {
      if (this.poolingEnabled) {
         connection.close();
      }

   }

   @Override
   public void initialize() throws Exception {
      super.initialize();
      KeyBuilder keyBuilder = new KeyBuilder();
      // The context must also be a ConnectionInfo, or this cast throws; the URL alone feeds the
      // key builder.
      keyBuilder.append(((ConnectionInfo)context).getConnectionUrl());
      this.cacheKey = keyBuilder.build();
      // Serializes table creation among threads that call initialize on the same instance.
      synchronized(this) {
         CacheConnection connection = this.getReadConnection();

         try {
            // The read connection is passed where a MetadataSource is expected and is used only to
            // probe whether each cache table exists; creation itself runs on the write connection.
            this.createCacheTables(connection, new CacheTable[]{this.statusTable, this.objectsTable, this.columnsTable, this.procedureParamsTable, this.functionParamsTable, this.indexesTable});
         } finally {
            this.releaseReadConnection(connection);
         }

      }
   }

   @Override
   public void close() throws Exception {
      if (!this.poolingEnabled) {
         if (this.readConnection != null) {
            // Closed under the same monitor that guards creation, so close does not run at the
            // same moment as a creation on another thread; the fields keep their old reference
            // afterwards.
            synchronized(this.lookup("ROOT", null, null, null)) {
               this.readConnection.close();
            }
         }

         if (this.writeConnection != null) {
            synchronized(this.lookup("ROOT", null, null, null)) {
               this.writeConnection.close();
            }
         }

         // Returns this instance's lock set to the shared registry under cacheKey.
         lockRegistry.release(this.cacheKey);
      }
   }

   @Override
   public void refreshMetadata(String catalog, String schema, String table, String level, String kind) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         if (level.equals("ROOT")) {
            // Status rows are deleted in the same transaction as the data rows, so readers never
            // see a status left over after its rows were removed.
            CacheStatement statusStatement = this.statusTable.deleteAllStatement();

            try {
               statusStatement.execute(connection);
            } finally {
               statusStatement.close();
            }

            CacheStatement objectsStatement = this.objectsTable.deleteAllStatement();

            try {
               objectsStatement.execute(connection);
            } finally {
               objectsStatement.close();
            }

            CacheStatement columnsStatement = this.columnsTable.deleteAllStatement();

            try {
               columnsStatement.execute(connection);
            } finally {
               columnsStatement.close();
            }

            CacheStatement indexesStatement = this.indexesTable.deleteAllStatement();

            try {
               indexesStatement.execute(connection);
            } finally {
               indexesStatement.close();
            }

            CacheStatement procedureParamsStatement = this.procedureParamsTable.deleteAllStatement();

            try {
               procedureParamsStatement.execute(connection);
            } finally {
               procedureParamsStatement.close();
            }

            CacheStatement functionParamsStatement = this.functionParamsTable.deleteAllStatement();

            try {
               functionParamsStatement.execute(connection);
            } finally {
               functionParamsStatement.close();
            }
         } else if (level.equals("TABLE")) {
            // A null kind at TABLE level is refused with a METADATA error, which the catch below
            // logs, rolls back and rethrows.
            if (kind == null) {
               throw ErrorFactory.create(ErrorCategory.METADATA, "Not Support.");
            }

            if (kind.equals("*")) {
               // Passing null instead of an array means the helper deletes and writes no new rows
               // or status: for "*" both columns and indexes of the table become unknown.
               this.insertColumns(connection, catalog, schema, table, null);
               this.insertIndexes(connection, catalog, schema, table, null);
            } else if (kind.equals("INDEXES")) {
               this.insertIndexes(connection, catalog, schema, table, null);
            } else if (kind.equals("COLUMNS")) {
               this.insertColumns(connection, catalog, schema, table, null);
            }
         }

         // One commit covers all deletions, so a failure part way leaves the cache as it was.
         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert IndexInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         // Runs on success and failure alike, so a pooled write connection is closed in every
         // case.
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void refreshAll() throws Exception {
      this.refreshMetadata(null, null, null, "ROOT", "*");
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         CacheStatement statement = this.objectsTable.selectCatalogs();

         CatalogInfo[] catalogs;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            catalogs = this.objectsTable.readCatalogs(resultSet);
         } finally {
            statement.close();
         }

         if (catalogs == null || catalogs.length <= 0) {
            String status = null;
            // Both branches read the ROOT/CATALOG status with no owner, since queryFirstValue maps
            // "Catalogs" to the same query.
            if (MetadataScope.isGlobal(context, "Catalogs")) {
               status = this.queryFirstValue(connection, "Catalogs", null, null);
            } else {
               status = this.queryStatus(connection, null, null, null, "ROOT", "CATALOG");
            }

            if (StringHelper.isEqual("E", status)) {
               catalogs = new CatalogInfo[0];
            } else {
               catalogs = null;
            }
         }

         return catalogs;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public SchemaInfo[] getSchemas(String catalog) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String status = null;
         if (MetadataScope.isGlobal(context, "Schemas")) {
            // In global scope the status row has no catalog, matching the null catalog that
            // cacheSchemas writes in that scope.
            status = this.queryFirstValue(connection, "Schemas", null, null);
         } else {
            status = this.queryStatus(connection, catalog, null, null, "CATALOG", "SCHEMA");
         }

         SchemaInfo[] schemas = null;
         if (status == null) {
            schemas = null;
         } else if (StringHelper.isEqual("E", status)) {
            schemas = new SchemaInfo[0];
         } else {
            if (!StringHelper.isEqual("F", status)) {
               // Reached only for a status other than "E" or "F"; such a value is treated as
               // unknown.
               return null;
            }

            CacheStatement statement = this.objectsTable.selectSchemas(catalog);

            try {
               CacheResultSet resultSet = statement.execute(connection);
               schemas = this.objectsTable.readSchemas(resultSet);
            } finally {
               statement.close();
            }
         }

         return schemas;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         if (types == null) {
            // A null types array means all types in the inherited tableTypes list, the same
            // default cacheTables uses when it writes the status.
            types = tableTypes.toArray(new String[tableTypes.size()]);
         }

         String status = null;

         // Merges the status of every requested type, for example E,F -> F and E,E -> E. Once a
         // type has no row the result is null and stays null.
         for(int i = 0; i < types.length; ++i) {
            // Each type is looked up at SCHEMA level with no object, the scope cacheTables writes
            // when called with a null table name.
            String typeStatus = this.queryStatus(connection, catalogName, schemaName, null, "SCHEMA", types[i]);
            status = mergeStatus(status, typeStatus);
            if (status == null) {
               break;
            }
         }

         // Without a full-listing status, a request for one named table can still be answered from
         // rows written by a cacheTables call for that name, which writes rows but no status. With
         // no name, or no matching row, the result is null.
         if (status == null) {
            if (table == null) {
               return null;
            }

            CacheStatement statement = this.objectsTable.selectTables(catalogName, schemaName, table, types);

            TableInfo[] tables;
            try {
               CacheResultSet resultSet = statement.execute(connection);
               tables = this.objectsTable.readTables(resultSet);
            } finally {
               statement.close();
            }

            if (tables == null || tables.length <= 0) {
               return null;
            }

            return tables;
         }

         // "F" returns the rows as read, which may be empty if the name pattern matches nothing in
         // a filled schema.
         if (StringHelper.isEqual("F", status)) {
            CacheStatement statement = this.objectsTable.selectTables(catalogName, schemaName, table, types);

            try {
               CacheResultSet resultSet = statement.execute(connection);
               return this.objectsTable.readTables(resultSet);
            } finally {
               statement.close();
            }
         }

         // All requested types were recorded as empty, so no row query is needed.
         if (StringHelper.isEqual("E", status)) {
            return new TableInfo[0];
         }

         return null;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         CacheStatement statement = this.objectsTable.selectProcedures(catalogName, schemaName, procedure);

         ProcedureInfo[] procedures;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            procedures = this.objectsTable.readProcedures(resultSet);
         } finally {
            statement.close();
         }

         if (procedures == null || procedures.length <= 0) {
            String status = null;
            if (MetadataScope.isGlobal(context, "Procedures")) {
               status = this.queryFirstValue(connection, "Procedures", null, null);
            } else {
               // The procedure name is not part of this status lookup, since cacheProcedures
               // writes status only for full listings with a null name.
               status = this.queryStatus(connection, catalogName, schemaName, null, "SCHEMA", "PROCEDURE");
            }

            if (StringHelper.isEqual("E", status)) {
               procedures = new ProcedureInfo[0];
            } else {
               procedures = null;
            }
         }

         return procedures;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         CacheStatement statement = this.objectsTable.selectFunctions(catalogName, schemaName, function);

         ProcedureInfo[] functions;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            functions = this.objectsTable.readFunctions(resultSet);
         } finally {
            statement.close();
         }

         if (functions == null || functions.length <= 0) {
            String status = null;
            if (MetadataScope.isGlobal(context, "Functions")) {
               status = this.queryFirstValue(connection, "Functions", null, null);
            } else {
               status = this.queryStatus(connection, catalogName, schemaName, null, "SCHEMA", "FUNCTION");
            }

            if (StringHelper.isEqual("E", status)) {
               functions = new ProcedureInfo[0];
            } else {
               functions = null;
            }
         }

         return functions;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         CacheStatement statement = this.columnsTable.select(catalogName, schemaName, table);

         ColumnInfo[] columns;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            columns = this.columnsTable.read(resultSet);
         } finally {
            statement.close();
         }

         if (columns == null || columns.length <= 0) {
            String status = null;
            if (MetadataScope.isGlobal(context, "Columns")) {
               status = this.queryFirstValue(connection, "Columns", null, null);
            } else {
               // Outside global scope the status is per table: insertColumns writes "E" for a
               // table whose column array was empty.
               status = this.queryStatus(connection, catalogName, schemaName, table, "TABLE", "COLUMNS");
            }

            if (StringHelper.isEqual("F", status)) {
               // The read result is returned as it came back, null or empty, rather than being
               // turned into an empty array.
               return columns;
            }

            if (StringHelper.isEqual("E", status)) {
               columns = new ColumnInfo[0];
            } else {
               columns = null;
            }
         }

         return columns;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public SpParameterInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         CacheStatement statement = this.procedureParamsTable.select(catalogName, schemaName, procedure);

         SpParameterInfo[] parameters;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            parameters = this.procedureParamsTable.read(resultSet);
         } finally {
            statement.close();
         }

         if (parameters == null || parameters.length <= 0) {
            String status = null;
            if (MetadataScope.isGlobal(context, "SPParameters")) {
               status = this.queryFirstValue(connection, "SPParameters", null, null);
            } else {
               status = this.queryStatus(connection, catalogName, schemaName, procedure, "PROCEDURE", "PROCEDUREPARAMETERS");
            }

            if (StringHelper.isEqual("E", status)) {
               parameters = new SpParameterInfo[0];
            } else {
               parameters = null;
            }
         }

         return parameters;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public SpParameterInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         CacheStatement statement = this.functionParamsTable.select(catalogName, schemaName, function);

         SpParameterInfo[] parameters;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            parameters = this.functionParamsTable.read(resultSet);
         } finally {
            statement.close();
         }

         if (parameters == null || parameters.length <= 0) {
            String status = null;
            if (MetadataScope.isGlobal(context, "FunctionParameters")) {
               status = this.queryFirstValue(connection, "FunctionParameters", null, null);
            } else {
               status = this.queryStatus(connection, catalogName, schemaName, function, "FUNCTION", "FUNCTIONPARAMETERS");
            }

            if (StringHelper.isEqual("E", status)) {
               parameters = new SpParameterInfo[0];
            } else {
               parameters = null;
            }
         }

         return parameters;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception {
      CacheConnection connection = this.getReadConnection();

      try {
         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         CacheStatement statement = this.indexesTable.select(catalogName, schemaName, table);

         IndexInfo[] indexes;
         try {
            CacheResultSet resultSet = statement.execute(connection);
            indexes = this.indexesTable.read(resultSet);
         } finally {
            statement.close();
         }

         if (indexes == null || indexes.length <= 0) {
            String status = null;
            // In global scope the ownerless TABLE/INDEXES row is read instead of the per-table
            // one.
            if (MetadataScope.isGlobal(context, "Indexes")) {
               status = this.queryFirstValue(connection, "Indexes", null, null);
            } else {
               status = this.queryStatus(connection, catalogName, schemaName, table, "TABLE", "INDEXES");
            }

            if (StringHelper.isEqual("E", status)) {
               indexes = new IndexInfo[0];
            } else {
               indexes = null;
            }
         }

         return indexes;
      } finally {
         this.releaseReadConnection(connection);
      }
   }

   @Override
   public void cacheCatalogs(CatalogInfo[] catalogs) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.objectsTable.getTableName());

         try {
            // A connection that is not a LockingConnection makes this cast throw; the catch
            // swallows that, so writing goes on without table locks.
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         // Every catalog row is deleted before inserting, so a shorter new list leaves no stale
         // catalogs behind.
         CacheStatement deleteStatement = this.objectsTable.deleteCatalogs();

         try {
            deleteStatement.execute(connection);
         } finally {
            deleteStatement.close();
         }

         // Rows are inserted only through a BatchConnection; the status below is still set from
         // the array length.
         if (catalogs != null && catalogs.length > 0) {
            SqlTemplate insertSql = this.objectsTable.insertCatalogSql();
            if (connection instanceof BatchConnection) {
               // One set of Parameter objects is built once, then its values are changed for each
               // row before it is passed to addBatch.
               Parameter idParam = new Parameter("p0", 4, null);
               Parameter nameParam = new Parameter("p1", 12, null);
               Parameter dataParam = new Parameter("p2", 12, null);
               // The time value is taken once, so every row of this call gets the same timestamp.
               Parameter timeParam = new Parameter("p3", 93, TimeHelper.now());
               ParameterList batchParameters = new ParameterList(4);
               batchParameters.add(idParam);
               batchParameters.add(nameParam);
               batchParameters.add(dataParam);
               batchParameters.add(timeParam);
               BatchConnection batch = (BatchConnection)connection;
               MetadataSerializer serializer = new MetadataSerializer();

               for(int i = 0; i < catalogs.length; ++i) {
                  // Ids are 1-based positions in the input array: three catalogs get ids 1, 2 and
                  // 3.
                  idParam.setValue(Integer.valueOf(1 + i));
                  nameParam.setValue(catalogs[i].getName());
                  dataParam.setValue(serializer.serialize(catalogs[i]));
                  batch.addBatch(null, insertSql, batchParameters);
               }

               try {
                  // clearBatch runs in finally, so a failed batch does not leave queued statements
                  // on a shared write connection for the next writer.
                  batch.executeBatch();
               } finally {
                  batch.clearBatch();
               }
            }
         }

         // The old ROOT/CATALOG status is deleted before the new one is inserted, so the status is
         // replaced rather than added to.
         ArrayList statusKinds = new ArrayList();
         statusKinds.add("CATALOG");
         CacheStatement statusStatement = this.statusTable.deleteStatus(null, null, null, "ROOT", statusKinds);

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }

         // A null array counts as empty here: null or zero catalogs give "E", one or more give
         // "F".
         String status = catalogs != null && catalogs.length > 0 ? "F" : "E";
         statusStatement = this.statusTable.insertStatus(null, null, null, "ROOT", "CATALOG", status);

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }

         // Locks are released before commit; unlock failures are ignored in the same way as lock
         // failures.
         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert CatalogInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheSchemas(String catalog, SchemaInfo[] schemas) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.objectsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         // Only schema rows for this catalog are removed, so schemas cached for other catalogs
         // stay.
         CacheStatement deleteStatement = this.objectsTable.deleteSchemas(catalog);

         try {
            deleteStatement.execute(connection);
         } finally {
            deleteStatement.close();
         }

         if (schemas != null && schemas.length > 0) {
            SqlTemplate insertSql = this.objectsTable.insertSchemaSql();
            if (connection instanceof BatchConnection) {
               Parameter idParam = new Parameter("p0", 4, null);
               Parameter catalogParam = new Parameter("p1", 12, null);
               Parameter nameParam = new Parameter("p2", 12, null);
               Parameter dataParam = new Parameter("p3", 12, null);
               Parameter timeParam = new Parameter("p4", 93, TimeHelper.now());
               ParameterList batchParameters = new ParameterList(5);
               batchParameters.add(idParam);
               batchParameters.add(catalogParam);
               batchParameters.add(nameParam);
               batchParameters.add(dataParam);
               batchParameters.add(timeParam);
               BatchConnection batch = (BatchConnection)connection;
               MetadataSerializer serializer = new MetadataSerializer();

               for(int i = 0; i < schemas.length; ++i) {
                  idParam.setValue(Integer.valueOf(1 + i));
                  // The catalog column is taken from each SchemaInfo, not from the catalog
                  // argument.
                  catalogParam.setValue(schemas[i].getCatalogName());
                  nameParam.setValue(schemas[i].getName());
                  dataParam.setValue(serializer.serialize(schemas[i]));
                  batch.addBatch(null, insertSql, batchParameters);
               }

               try {
                  batch.executeBatch();
               } finally {
                  batch.clearBatch();
               }
            }
         }

         String catalogName = null;
         // When global, the status row carries a null catalog.
         if (!MetadataScope.isGlobal(context, "Schemas")) {
            catalogName = this.normalizeCatalog(catalog);
         }

         ArrayList statusKinds = new ArrayList();
         statusKinds.add("SCHEMA");
         CacheStatement statusStatement = this.statusTable.deleteStatus(catalogName, null, null, "CATALOG", statusKinds);

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }

         // Null or empty schemas give "E"; one or more give "F".
         String status = schemas != null && schemas.length > 0 ? "F" : "E";
         statusStatement = this.statusTable.insertStatus(catalogName, null, null, "CATALOG", "SCHEMA", status);

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert CatalogInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheTables(String catalog, String schema, String table, String[] types, TableInfo[] tables) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.objectsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         // The delete uses the raw arguments, and the same types array before any default is
         // applied.
         CacheStatement deleteStatement = this.objectsTable.deleteTables(catalog, schema, table, types);

         try {
            deleteStatement.execute(connection);
         } finally {
            deleteStatement.close();
         }

         if (tables != null && tables.length > 0) {
            SqlTemplate insertSql = this.objectsTable.insertTableSql();
            if (connection instanceof BatchConnection) {
               Parameter idParam = new Parameter("p0", 4, null);
               Parameter catalogParam = new Parameter("p1", 12, null);
               Parameter schemaParam = new Parameter("p2", 12, null);
               Parameter nameParam = new Parameter("p3", 12, null);
               Parameter typeParam = new Parameter("p4", 12, null);
               Parameter remarksParam = new Parameter("p5", 12, null);
               Parameter typeNameParam = new Parameter("p6", 12, null);
               Parameter systemParam = new Parameter("p7", 16, null);
               Parameter dataParam = new Parameter("p8", 12, null);
               Parameter timeParam = new Parameter("p9", 93, TimeHelper.now());
               ParameterList batchParameters = new ParameterList(10);
               batchParameters.add(idParam);
               batchParameters.add(catalogParam);
               batchParameters.add(schemaParam);
               batchParameters.add(nameParam);
               batchParameters.add(typeParam);
               batchParameters.add(remarksParam);
               batchParameters.add(typeNameParam);
               batchParameters.add(systemParam);
               batchParameters.add(dataParam);
               batchParameters.add(timeParam);
               BatchConnection batch = (BatchConnection)connection;
               MetadataSerializer serializer = new MetadataSerializer();

               for(int i = 0; i < tables.length; ++i) {
                  idParam.setValue(Integer.valueOf(1 + i));
                  catalogParam.setValue(tables[i].getCatalogName());
                  schemaParam.setValue(tables[i].getSchemaName());
                  nameParam.setValue(tables[i].getName());
                  typeParam.setValue(tables[i].getType());
                  remarksParam.setValue(tables[i].getRemarks());
                  typeNameParam.setValue(tables[i].getTypeName());
                  // The Boolean from isSystemTable is stored in its own column, next to the
                  // serialized TableInfo.
                  systemParam.setValue(Boolean.valueOf(tables[i].isSystemTable()));
                  dataParam.setValue(serializer.serialize(tables[i]));
                  batch.addBatch(null, insertSql, batchParameters);
               }

               try {
                  if (tables.length > 0) {
                     batch.executeBatch();
                  }
               } finally {
                  batch.clearBatch();
               }
            }
         }

         // Only a full listing, with no table name, is recorded in the status table; a named
         // lookup just refreshes its rows.
         if (table == null) {
            String catalogName = this.normalizeCatalog(catalog);
            String schemaName = this.normalizeSchema(schema);
            if (types == null) {
               types = tableTypes.toArray(new String[tableTypes.size()]);
            }

            ArrayList statusKinds = new ArrayList();

            for(int i = 0; i < types.length; ++i) {
               statusKinds.add(types[i]);
            }

            // Status rows for all requested types are deleted together before any new ones are
            // written.
            CacheStatement statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, null, "SCHEMA", statusKinds);

            try {
               statusStatement.execute(connection);
            } finally {
               statusStatement.close();
            }

            // A null tables array deletes the status and writes none, so the schema reads as
            // unknown to getTables.
            if (tables != null) {
               // The same status goes to every requested type. Types {"TABLE","VIEW"} with five
               // tables give two "F" rows, even if all five are views; an empty array gives two
               // "E" rows.
               String status = tables.length > 0 ? "F" : "E";

               for(int i = 0; i < types.length; ++i) {
                  statusStatement = this.statusTable.insertStatus(catalogName, schemaName, null, "SCHEMA", types[i], status);

                  try {
                     statusStatement.execute(connection);
                  } finally {
                     statusStatement.close();
                  }
               }
            }
         }

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert TableInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheProcedures(String catalog, String schema, String procedure, ProcedureInfo[] procedures) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.objectsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         // The delete uses the raw catalog, schema and name arguments, not the normalized ones.
         CacheStatement deleteStatement = this.objectsTable.deleteProcedures(catalog, schema, procedure);

         try {
            deleteStatement.execute(connection);
         } finally {
            deleteStatement.close();
         }

         if (procedures != null && procedures.length > 0) {
            SqlTemplate insertSql = this.objectsTable.insertProcedureSql();
            if (connection instanceof BatchConnection) {
               Parameter idParam = new Parameter("p0", 4, null);
               Parameter catalogParam = new Parameter("p1", 12, null);
               Parameter schemaParam = new Parameter("p2", 12, null);
               Parameter nameParam = new Parameter("p3", 12, null);
               Parameter remarksParam = new Parameter("p4", 12, null);
               Parameter specificNameParam = new Parameter("p5", 12, null);
               Parameter dataParam = new Parameter("p6", 12, null);
               Parameter timeParam = new Parameter("p7", 93, TimeHelper.now());
               ParameterList batchParameters = new ParameterList(10);
               batchParameters.add(idParam);
               batchParameters.add(catalogParam);
               batchParameters.add(schemaParam);
               batchParameters.add(nameParam);
               batchParameters.add(remarksParam);
               batchParameters.add(specificNameParam);
               batchParameters.add(dataParam);
               batchParameters.add(timeParam);
               BatchConnection batch = (BatchConnection)connection;
               MetadataSerializer serializer = new MetadataSerializer();

               for(int i = 0; i < procedures.length; ++i) {
                  // Ids are 1-based positions in the procedures array.
                  idParam.setValue(Integer.valueOf(1 + i));
                  catalogParam.setValue(procedures[i].getCatalogName());
                  schemaParam.setValue(procedures[i].getSchemaName());
                  nameParam.setValue(procedures[i].getName());
                  remarksParam.setValue(procedures[i].getRemarks());
                  specificNameParam.setValue(procedures[i].getSpecificName());
                  dataParam.setValue(serializer.serialize(procedures[i]));
                  batch.addBatch(null, insertSql, batchParameters);
               }

               try {
                  batch.executeBatch();
               } finally {
                  batch.clearBatch();
               }
            }
         }

         // A specific name writes rows only, which getProcedures finds directly without any
         // status.
         if (procedure == null) {
            String catalogName = null;
            String schemaName = null;
            // In global scope the status row has null catalog and schema, the same row
            // getProcedures reads through queryFirstValue.
            if (MetadataScope.isGlobal(context, "Procedures")) {
               catalogName = null;
               schemaName = null;
            } else {
               catalogName = this.normalizeCatalog(catalog);
               schemaName = this.normalizeSchema(schema);
            }

            ArrayList statusKinds = new ArrayList();
            statusKinds.add("PROCEDURE");
            CacheStatement statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, null, "SCHEMA", statusKinds);

            try {
               statusStatement.execute(connection);
            } finally {
               statusStatement.close();
            }

            // Null or empty procedures give "E"; one or more give "F".
            String status = procedures != null && procedures.length > 0 ? "F" : "E";
            statusStatement = this.statusTable.insertStatus(catalogName, schemaName, null, "SCHEMA", "PROCEDURE", status);

            try {
               statusStatement.execute(connection);
            } finally {
               statusStatement.close();
            }
         }

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert TableInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheFunctions(String catalog, String schema, String function, ProcedureInfo[] functions) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.objectsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         this.insertFunctionRows(connection, catalog, schema, function, functions);
         this.insertFunctionStatus(connection, catalog, schema, function, functions);

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert TableInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheColumns(String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.columnsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         this.insertColumns(connection, catalog, schema, table, columns);

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert ColumnInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheProcedureParams(String catalog, String schema, String procedure, SpParameterInfo[] parameters) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.procedureParamsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         // Old parameter rows for the procedure are deleted first, using the raw arguments.
         CacheStatement deleteStatement = this.procedureParamsTable.delete(catalog, schema, procedure);

         try {
            deleteStatement.execute(connection);
         } finally {
            deleteStatement.close();
         }

         if (parameters != null && parameters.length > 0) {
            SqlTemplate insertSql = this.procedureParamsTable.insertSql();
            if (connection instanceof BatchConnection) {
               Parameter idParam = new Parameter("p0", 4, null);
               Parameter ordinalParam = new Parameter("p1", 4, null);
               Parameter catalogParam = new Parameter("p2", 12, null);
               Parameter schemaParam = new Parameter("p3", 12, null);
               Parameter procedureParam = new Parameter("p4", 12, null);
               Parameter nameParam = new Parameter("p5", 12, null);
               Parameter typeNameParam = new Parameter("p6", 12, null);
               Parameter modeParam = new Parameter("p7", 4, null);
               Parameter dataTypeParam = new Parameter("p8", 4, null);
               Parameter precisionParam = new Parameter("p9", 4, null);
               Parameter scaleParam = new Parameter("p10", 4, null);
               Parameter radixParam = new Parameter("p11", 4, null);
               Parameter nullableParam = new Parameter("p12", 16, null);
               Parameter returnValueParam = new Parameter("p13", 16, null);
               Parameter remarksParam = new Parameter("p14", 12, null);
               Parameter defaultValueParam = new Parameter("p15", 12, null);
               Parameter dataParam = new Parameter("p16", 12, null);
               Parameter timeParam = new Parameter("p17", 93, TimeHelper.now());
               ParameterList batchParameters = new ParameterList(18);
               batchParameters.add(idParam);
               batchParameters.add(ordinalParam);
               batchParameters.add(catalogParam);
               batchParameters.add(schemaParam);
               batchParameters.add(procedureParam);
               batchParameters.add(nameParam);
               batchParameters.add(typeNameParam);
               batchParameters.add(modeParam);
               batchParameters.add(dataTypeParam);
               batchParameters.add(precisionParam);
               batchParameters.add(scaleParam);
               batchParameters.add(radixParam);
               batchParameters.add(nullableParam);
               batchParameters.add(returnValueParam);
               batchParameters.add(remarksParam);
               batchParameters.add(defaultValueParam);
               batchParameters.add(dataParam);
               batchParameters.add(timeParam);
               BatchConnection batch = (BatchConnection)connection;
               MetadataSerializer serializer = new MetadataSerializer();

               for(int i = 0; i < parameters.length; ++i) {
                  SpParameterInfo parameter = parameters[i];
                  // The id is the 1-based position in the array, and the ordinal comes from the
                  // parameter itself, so they can differ.
                  idParam.setValue(Integer.valueOf(1 + i));
                  ordinalParam.setValue(Integer.valueOf(parameter.getOrdinal()));
                  catalogParam.setValue(parameter.getCatalogName());
                  schemaParam.setValue(parameter.getSchemaName());
                  procedureParam.setValue(parameter.getProcedureName());
                  nameParam.setValue(parameter.getName());
                  typeNameParam.setValue(parameter.getTypeName());
                  modeParam.setValue(Integer.valueOf(parameter.getMode()));
                  dataTypeParam.setValue(Integer.valueOf(parameter.getDataType()));
                  precisionParam.setValue(Integer.valueOf(parameter.getPrecision()));
                  scaleParam.setValue(Integer.valueOf(parameter.getScale()));
                  radixParam.setValue(Integer.valueOf(parameter.getRadix()));
                  nullableParam.setValue(Boolean.valueOf(parameter.isNullable()));
                  returnValueParam.setValue(Boolean.valueOf(parameter.isReturnValue()));
                  remarksParam.setValue(parameter.getRemarks());
                  defaultValueParam.setValue(parameter.getDefaultValue());
                  dataParam.setValue(serializer.serialize(parameter));
                  batch.addBatch(null, insertSql, batchParameters);
               }

               try {
                  batch.executeBatch();
               } finally {
                  batch.clearBatch();
               }
            }
         }

         String catalogName = this.normalizeCatalog(catalog);
         String schemaName = this.normalizeSchema(schema);
         // The scope decides whether the status row has owners: global uses null catalog, schema
         // and procedure; otherwise the normalized names and the procedure name.
         boolean global = MetadataScope.isGlobal(context, "SPParameters");
         CacheStatement statusStatement;
         if (global) {
            statusStatement = this.statusTable.deleteStatus(null, null, null, "PROCEDURE", new String[]{"PROCEDUREPARAMETERS"});
         } else {
            statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, procedure, "PROCEDURE", new String[]{"PROCEDUREPARAMETERS"});
         }

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }

         // Only an empty array writes a status ("E"). Non-empty results are found through the
         // rows, and a null array leaves the parameters unknown.
         statusStatement = null;
         if (parameters != null && parameters.length == 0) {
            if (global) {
               statusStatement = this.statusTable.insertStatus(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS", "E");
            } else {
               statusStatement = this.statusTable.insertStatus(catalogName, schemaName, procedure, "PROCEDURE", "PROCEDUREPARAMETERS", "E");
            }
         }

         if (statusStatement != null) {
            try {
               statusStatement.execute(connection);
            } finally {
               statusStatement.close();
            }
         }

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert SpParameterInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   /**
    * insertFunctionParamRows writes the function parameter rows and insertFunctionParamStatus
    * writes their status.
    */
   @Override
   public void cacheFunctionParams(String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception {
      // Rows are written first and status second, both before unlock and the single commit, so a
      // failure in either rolls back both.
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.functionParamsTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         this.insertFunctionParamRows(connection, catalog, schema, function, parameters);
         this.insertFunctionParamStatus(connection, catalog, schema, function, parameters);

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert SpParameterInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public void cacheIndexes(String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
      CacheConnection connection = this.getWriteConnection();

      try {
         ArrayList lockedTables = new ArrayList();
         lockedTables.add(this.statusTable.getTableName());
         lockedTables.add(this.indexesTable.getTableName());

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.lockTables(lockedTables, 2);
         } catch (Exception e) {
            // table locking is optional
         }

         this.insertIndexes(connection, catalog, schema, table, indexes);

         try {
            LockingConnection lockingConnection = (LockingConnection)connection;
            lockingConnection.unlockTables();
         } catch (Exception e) {
            // table locking is optional
         }

         connection.commit();
      } catch (Exception e) {
         if (logger != null) {
            logger.log(1, LogCategory.CACHE, "Error while insert IndexInfo into the cache database. " + StringHelper.describe(e));
         }

         try {
            connection.rollback();
         } catch (Exception rollbackError) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, "Error while rollback transaction. " + StringHelper.describe(rollbackError));
            }
         }

         throw e;
      } finally {
         this.releaseWriteConnection(connection);
      }

   }

   @Override
   public long getVersion() {
      return CacheVersion.CURRENT;
   }

   @Override
   public Object lookup(String key1, String key2, String key3, String key4) throws Exception {
      if (this.lockSet == null) {
         this.lockSet = lockRegistry.acquire(this.cacheKey);
      }

      return this.lockSet.lookup(key1, key2, key3, key4);
   }

   @Override
   public Object store(String key1, String key2, String key3, String key4) throws Exception {
      if (this.lockSet == null) {
         this.lockSet = lockRegistry.acquire(this.cacheKey);
      }

      return this.lockSet.store(key1, key2, key3, key4);
   }

   // "F" (filled) wins over "E" (empty); any missing status makes the result unknown
   private static String mergeStatus(String current, String next) {
      // A missing status for any type makes the whole merge unknown, and getTables stops its loop
      // there.
      if (next == null) {
         return null;
      } else if (next.equals("E") && current == null) {
         return "E";
      } else {
         // "F" then "E" stays "F". An unrecognized value keeps the current result, so as the first
         // value it yields null, which ends the loop.
         return next.equals("F") ? "F" : current;
      }
   }

   /**
    * Replaces one table's column rows and then its status. A null array deletes rows and status
    * and writes neither, leaving the table unknown. Called from cacheColumns and refreshMetadata
    * within their transactions.
    */
   private void insertColumns(CacheConnection connection, String catalog, String schema, String table, ColumnInfo[] columns) throws Exception {
      // The delete takes the raw arguments; the status below uses the normalized catalog and
      // schema.
      CacheStatement deleteStatement = this.columnsTable.delete(catalog, schema, table);

      try {
         deleteStatement.execute(connection);
      } finally {
         deleteStatement.close();
      }

      if (columns != null && columns.length > 0) {
         SqlTemplate insertSql = this.columnsTable.insertSql();
         if (connection instanceof BatchConnection) {
            // Column rows carry no separate id; the column's own ordinal is the first value.
            Parameter ordinalParam = new Parameter("p0", 4, null);
            Parameter catalogParam = new Parameter("p1", 12, null);
            Parameter schemaParam = new Parameter("p2", 12, null);
            Parameter tableParam = new Parameter("p3", 12, null);
            Parameter nameParam = new Parameter("p4", 12, null);
            Parameter dataTypeParam = new Parameter("p5", 4, null);
            Parameter precisionParam = new Parameter("p6", 4, null);
            Parameter scaleParam = new Parameter("p7", 4, null);
            Parameter lengthParam = new Parameter("p8", 4, null);
            Parameter radixParam = new Parameter("p9", 4, null);
            Parameter nullableParam = new Parameter("p10", 16, null);
            Parameter autoIncrementParam = new Parameter("p11", 16, null);
            Parameter caseSensitiveParam = new Parameter("p12", 16, null);
            Parameter searchableParam = new Parameter("p13", 16, null);
            Parameter signedParam = new Parameter("p14", 16, null);
            Parameter currencyParam = new Parameter("p15", 16, null);
            Parameter readOnlyParam = new Parameter("p16", 16, null);
            Parameter typeNameParam = new Parameter("p17", 12, null);
            Parameter remarksParam = new Parameter("p18", 12, null);
            Parameter dataParam = new Parameter("p19", 12, null);
            Parameter timeParam = new Parameter("p20", 93, TimeHelper.now());
            ParameterList batchParameters = new ParameterList(21);
            batchParameters.add(ordinalParam);
            batchParameters.add(catalogParam);
            batchParameters.add(schemaParam);
            batchParameters.add(tableParam);
            batchParameters.add(nameParam);
            batchParameters.add(dataTypeParam);
            batchParameters.add(precisionParam);
            batchParameters.add(scaleParam);
            batchParameters.add(lengthParam);
            batchParameters.add(radixParam);
            batchParameters.add(nullableParam);
            batchParameters.add(autoIncrementParam);
            batchParameters.add(caseSensitiveParam);
            batchParameters.add(searchableParam);
            batchParameters.add(signedParam);
            batchParameters.add(currencyParam);
            batchParameters.add(readOnlyParam);
            batchParameters.add(typeNameParam);
            batchParameters.add(remarksParam);
            batchParameters.add(dataParam);
            batchParameters.add(timeParam);
            BatchConnection batch = (BatchConnection)connection;
            MetadataSerializer serializer = new MetadataSerializer();

            for(int i = 0; i < columns.length; ++i) {
               ColumnInfo column = columns[i];
               ordinalParam.setValue(Integer.valueOf(column.getOrdinal()));
               catalogParam.setValue(column.getCatalogName());
               schemaParam.setValue(column.getSchemaName());
               tableParam.setValue(column.getTableName());
               nameParam.setValue(column.getName());
               dataTypeParam.setValue(Integer.valueOf(column.getDataType()));
               precisionParam.setValue(Integer.valueOf(column.getPrecision()));
               scaleParam.setValue(Integer.valueOf(column.getScale()));
               lengthParam.setValue(Integer.valueOf(column.getLength()));
               radixParam.setValue(Integer.valueOf(column.getRadix()));
               nullableParam.setValue(Boolean.valueOf(column.isNullable()));
               autoIncrementParam.setValue(Boolean.valueOf(column.isAutoIncrement()));
               caseSensitiveParam.setValue(Boolean.valueOf(column.isCaseSensitive()));
               searchableParam.setValue(Boolean.valueOf(column.isSearchable()));
               signedParam.setValue(Boolean.valueOf(column.isSigned()));
               currencyParam.setValue(Boolean.valueOf(column.isCurrency()));
               readOnlyParam.setValue(Boolean.valueOf(column.isReadOnly()));
               typeNameParam.setValue(column.getTypeName());
               remarksParam.setValue(column.getRemarks());
               dataParam.setValue(serializer.serialize(column));
               batch.addBatch(null, insertSql, batchParameters);
            }

            try {
               batch.executeBatch();
            } finally {
               batch.clearBatch();
            }
         }
      }

      String catalogName = this.normalizeCatalog(catalog);
      String schemaName = this.normalizeSchema(schema);
      // In global scope one ownerless TABLE/COLUMNS status stands for all tables, so each call
      // overwrites it.
      boolean global = MetadataScope.isGlobal(context, "Columns");
      CacheStatement statusStatement;
      if (global) {
         // Global scope deletes the single ownerless row; otherwise only this table's row.
         statusStatement = this.statusTable.deleteStatus(null, null, null, "TABLE", new String[]{"COLUMNS"});
      } else {
         statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, table, "TABLE", new String[]{"COLUMNS"});
      }

      try {
         statusStatement.execute(connection);
      } finally {
         statusStatement.close();
      }

      statusStatement = null;
      // In global scope the status follows the array: empty gives "E", non-empty gives "F", and
      // null writes none.
      if (global && columns != null) {
         if (columns.length == 0) {
            statusStatement = this.statusTable.insertStatus(null, null, null, "TABLE", "COLUMNS", "E");
         } else if (columns.length > 0) {
            statusStatement = this.statusTable.insertStatus(null, null, null, "TABLE", "COLUMNS", "F");
         }
      }

      // Outside global scope an empty result gets a per-table "E". Non-empty results keep no
      // per-table status, so readers find them through the rows.
      if (!global && columns != null && columns.length == 0) {
         statusStatement = this.statusTable.insertStatus(catalogName, schemaName, table, "TABLE", "COLUMNS", "E");
      }

      if (statusStatement != null) {
         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }
      }

   }

   /**
    * Replaces one table's index rows and then its status. The status is always per table, whatever
    * the scope, and only an empty array writes one.
    */
   private void insertIndexes(CacheConnection connection, String catalog, String schema, String table, IndexInfo[] indexes) throws Exception {
      CacheStatement deleteStatement = this.indexesTable.delete(catalog, schema, table);

      try {
         deleteStatement.execute(connection);
      } finally {
         deleteStatement.close();
      }

      if (indexes != null && indexes.length > 0) {
         SqlTemplate insertSql = this.indexesTable.insertSql();
         if (connection instanceof BatchConnection) {
            // Parameters are reached by position in the list below, so the order added here is the
            // order the insert SQL must expect.
            ParameterList batchParameters = new ParameterList(13);
            batchParameters.add(new Parameter("p0", 4, null));
            batchParameters.add(new Parameter("p1", 4, null));
            batchParameters.add(new Parameter("p2", 12, null));
            batchParameters.add(new Parameter("p3", 12, null));
            batchParameters.add(new Parameter("p4", 12, null));
            batchParameters.add(new Parameter("p5", 12, null));
            batchParameters.add(new Parameter("p6", 12, null));
            batchParameters.add(new Parameter("p7", 12, null));
            batchParameters.add(new Parameter("p8", 16, null));
            batchParameters.add(new Parameter("p9", 16, null));
            batchParameters.add(new Parameter("p10", 4, null));
            batchParameters.add(new Parameter("p11", 12, null));
            batchParameters.add(new Parameter("p12", 93, TimeHelper.now()));
            BatchConnection batch = (BatchConnection)connection;
            MetadataSerializer serializer = new MetadataSerializer();

            for(int i = 0; i < indexes.length; ++i) {
               IndexInfo index = indexes[i];
               // Ids here are 0-based: three indexes get 0, 1 and 2, unlike the 1-based ids of the
               // other writers.
               batchParameters.get(0).setValue(Integer.valueOf(i));
               batchParameters.get(1).setValue(Integer.valueOf(index.getOrdinal()));
               batchParameters.get(2).setValue(index.getCatalogName());
               batchParameters.get(3).setValue(index.getSchemaName());
               batchParameters.get(4).setValue(index.getTableName());
               batchParameters.get(5).setValue(index.getIndexName());
               batchParameters.get(6).setValue(index.getIndexQualifier());
               batchParameters.get(7).setValue(index.getColumnName());
               batchParameters.get(8).setValue(Boolean.valueOf(index.isNonUnique()));
               batchParameters.get(9).setValue(Boolean.valueOf(index.isAscending()));
               batchParameters.get(10).setValue(Integer.valueOf(index.getType()));
               // The serialized IndexInfo goes in slot 11; slot 12 holds the time taken once
               // above.
               batchParameters.get(11).setValue(serializer.serialize(index));
               batch.addBatch(null, insertSql, batchParameters);
            }

            try {
               batch.executeBatch();
            } finally {
               batch.clearBatch();
            }
         }
      }

      String catalogName = this.normalizeCatalog(catalog);
      String schemaName = this.normalizeSchema(schema);
      CacheStatement statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, table, "TABLE", new String[]{"INDEXES"});

      try {
         statusStatement.execute(connection);
      } finally {
         statusStatement.close();
      }

      // Only an explicitly empty array is recorded; null leaves the table unknown and non-empty
      // results are found through their rows.
      if (indexes != null && indexes.length == 0) {
         statusStatement = this.statusTable.insertStatus(catalogName, schemaName, table, "TABLE", "INDEXES", "E");

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }
      }

   }

   /**
    * Gives every table an expiry time, probes each one for columns through the source, and creates
    * the missing ones in a single transaction on the write connection.
    */
   private void createCacheTables(MetadataSource source, CacheTable[] tables) throws Exception {
      long expireTime = 0L;
      long expireMinutes = context.getNumericProperty("DbCacheExpireTime", 0);
      if (expireMinutes > 0L) {
         // The property is in minutes: 30 gives 30 × 60 × 1000 = 1,800,000 ms; zero or a negative
         // value leaves the expiry at 0.
         expireTime = expireMinutes * 60L * 1000L;
      }

      ArrayList missingTables = new ArrayList();

      for(int i = 0; i < tables.length; ++i) {
         boolean exists = false;
         CacheTable cacheTable = tables[i];

         try {
            // The expiry is set on every table, including ones that already exist.
            cacheTable.setExpireTime(expireTime);
            ColumnInfo[] columns = source.getColumns(cacheTable.getTableName().getCatalog(), cacheTable.getTableName().getSchema(), cacheTable.getTableName().getName(), null);
            // A table counts as existing only if the probe returns at least one column; an
            // exception during the probe is logged as a warning and counts as missing.
            exists = columns != null && columns.length > 0;
         } catch (Exception e) {
            if (logger != null) {
               logger.log(2, LogCategory.CACHE, "Warning. It's unable to find the table " + cacheTable.getTableName().getFullName() + ". \r\n" + StringHelper.describe(e));
            }
         }

         if (!exists) {
            if (missingTables == null) {
               missingTables = new ArrayList();
            }

            missingTables.add(cacheTable);
         }
      }

      if (missingTables != null) {
         CacheConnection connection = this.getWriteConnection();

         try {
            // Each missing table is created in turn; one commit covers all of them, so a failure
            // rolls back every creation done in this call.
            for(int i = 0; i < missingTables.size(); ++i) {
               CacheStatement statement = ((CacheTable)missingTables.get(i)).createTableStatement();

               try {
                  statement.execute(connection);
               } finally {
                  statement.close();
               }
            }

            connection.commit();
         } catch (Exception e) {
            if (logger != null) {
               logger.log(1, LogCategory.CACHE, StringHelper.describe(e));
            }

            try {
               connection.rollback();
            } catch (Exception rollbackError) {
               if (logger != null) {
                  logger.log(1, LogCategory.CACHE, StringHelper.describe(rollbackError));
               }
            }

            // The original exception is attached as the cause of a METADATA DriverException.
            throw ExceptionFactory.withCause(new DriverException(ErrorCategory.METADATA, 0, "Unable to create cache tables."), e);
         } finally {
            this.releaseWriteConnection(connection);
         }

      }
   }

   /**
    * Returns the first column of the first matching status row as a string, or null when no row
    * matches; further rows are ignored.
    */
   private String queryStatus(CacheConnection connection, String catalog, String schema, String object, String level, String kind) throws Exception {
      CacheStatement statement = this.statusTable.selectStatus(catalog, schema, object, level, kind);

      try {
         CacheResultSet resultSet = statement.execute(connection);
         return !resultSet.next() ? null : (String)resultSet.getValue(0, 12);
      } finally {
         statement.close();
      }
   }

   /**
    * Reads the global status row that has no catalog, schema or object. An unknown kind throws
    * "Unsupported.".
    */
   private String queryFirstValue(CacheConnection connection, String kind, String type, String object) throws Exception {
      CacheStatement statement;
      // Maps each kind name to the same level and kind pair the scoped queries use, but with no
      // catalog, schema or object; the type argument is used only for "Tables".
      if (kind.equals("Catalogs")) {
         statement = this.statusTable.selectStatus(null, null, null, "ROOT", "CATALOG");
      } else if (kind.equals("Schemas")) {
         statement = this.statusTable.selectStatus(null, null, null, "CATALOG", "SCHEMA");
      } else if (kind.equals("Tables")) {
         statement = this.statusTable.selectStatus(null, null, null, "SCHEMA", type);
      } else if (kind.equals("Columns")) {
         statement = this.statusTable.selectStatus(null, null, null, "TABLE", "COLUMNS");
      } else if (kind.equals("Procedures")) {
         statement = this.statusTable.selectStatus(null, null, null, "SCHEMA", "PROCEDURE");
      } else if (kind.equals("Functions")) {
         statement = this.statusTable.selectStatus(null, null, null, "SCHEMA", "FUNCTION");
      } else if (kind.equals("FunctionParameters")) {
         statement = this.statusTable.selectStatus(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS");
      } else if (kind.equals("Indexes")) {
         statement = this.statusTable.selectStatus(null, null, null, "TABLE", "INDEXES");
      } else {
         if (!kind.equals("SPParameters")) {
            throw ErrorFactory.create(ErrorCategory.METADATA, "Unsupported.");
         }

         statement = this.statusTable.selectStatus(null, null, null, "PROCEDURE", "PROCEDUREPARAMETERS");
      }

      try {
         CacheResultSet resultSet = statement.execute(connection);
         return !resultSet.next() ? null : (String)resultSet.getValue(0, 12);
      } finally {
         statement.close();
      }
   }

   /**
    * Deletes and inserts function rows in the objects table.
    */
   private void insertFunctionRows(CacheConnection connection, String catalog, String schema, String function, ProcedureInfo[] functions) throws Exception {
      CacheStatement deleteStatement = this.objectsTable.deleteFunctions(catalog, schema, function);

      try {
         deleteStatement.execute(connection);
      } finally {
         deleteStatement.close();
      }

      // Same delete-then-batch pattern as cacheProcedures, with ids as 1-based positions in the
      // functions array.
      if (functions != null && functions.length > 0) {
         SqlTemplate insertSql = this.objectsTable.insertFunctionSql();
         if (connection instanceof BatchConnection) {
            Parameter idParam = new Parameter("p0", 4, null);
            Parameter catalogParam = new Parameter("p1", 12, null);
            Parameter schemaParam = new Parameter("p2", 12, null);
            Parameter nameParam = new Parameter("p3", 12, null);
            Parameter remarksParam = new Parameter("p4", 12, null);
            Parameter specificNameParam = new Parameter("p5", 12, null);
            Parameter dataParam = new Parameter("p6", 12, null);
            Parameter timeParam = new Parameter("p7", 93, TimeHelper.now());
            ParameterList batchParameters = new ParameterList(10);
            batchParameters.add(idParam);
            batchParameters.add(catalogParam);
            batchParameters.add(schemaParam);
            batchParameters.add(nameParam);
            batchParameters.add(remarksParam);
            batchParameters.add(specificNameParam);
            batchParameters.add(dataParam);
            batchParameters.add(timeParam);
            BatchConnection batch = (BatchConnection)connection;
            MetadataSerializer serializer = new MetadataSerializer();

            for(int i = 0; i < functions.length; ++i) {
               idParam.setValue(Integer.valueOf(1 + i));
               catalogParam.setValue(functions[i].getCatalogName());
               schemaParam.setValue(functions[i].getSchemaName());
               nameParam.setValue(functions[i].getName());
               remarksParam.setValue(functions[i].getRemarks());
               specificNameParam.setValue(functions[i].getSpecificName());
               dataParam.setValue(serializer.serialize(functions[i]));
               batch.addBatch(null, insertSql, batchParameters);
            }

            try {
               batch.executeBatch();
            } finally {
               batch.clearBatch();
            }
         }
      }

   }

   private void insertFunctionStatus(CacheConnection connection, String catalog, String schema, String function, ProcedureInfo[] functions) throws Exception {
      // Null or empty functions give "E"; one or more give "F". The value is used only when no
      // function name is given.
      String status = functions != null && functions.length > 0 ? "F" : "E";
      if (function == null) {
         String catalogName = null;
         String schemaName = null;
         // In global scope the status row keeps null catalog and schema, matching the row
         // getFunctions reads through queryFirstValue.
         if (!MetadataScope.isGlobal(context, "Functions")) {
            catalogName = this.normalizeCatalog(catalog);
            schemaName = this.normalizeSchema(schema);
         }

         ArrayList statusKinds = new ArrayList();
         statusKinds.add("FUNCTION");
         CacheStatement statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, null, "SCHEMA", statusKinds);

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }

         statusStatement = this.statusTable.insertStatus(catalogName, schemaName, null, "SCHEMA", "FUNCTION", status);

         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }
      }

   }

   /**
    * Writes function parameter rows.
    */
   private void insertFunctionParamRows(CacheConnection connection, String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception {
      // The delete uses the raw arguments; only rows for this function are removed.
      CacheStatement deleteStatement = this.functionParamsTable.delete(catalog, schema, function);

      try {
         deleteStatement.execute(connection);
      } finally {
         deleteStatement.close();
      }

      if (parameters != null && parameters.length > 0) {
         SqlTemplate insertSql = this.functionParamsTable.insertSql();
         if (connection instanceof BatchConnection) {
            Parameter idParam = new Parameter("p0", 4, null);
            Parameter ordinalParam = new Parameter("p1", 4, null);
            Parameter catalogParam = new Parameter("p2", 12, null);
            Parameter schemaParam = new Parameter("p3", 12, null);
            Parameter procedureParam = new Parameter("p4", 12, null);
            Parameter nameParam = new Parameter("p5", 12, null);
            Parameter typeNameParam = new Parameter("p6", 12, null);
            Parameter modeParam = new Parameter("p7", 4, null);
            Parameter dataTypeParam = new Parameter("p8", 4, null);
            Parameter precisionParam = new Parameter("p9", 4, null);
            Parameter scaleParam = new Parameter("p10", 4, null);
            Parameter radixParam = new Parameter("p11", 4, null);
            Parameter nullableParam = new Parameter("p12", 16, null);
            Parameter returnValueParam = new Parameter("p13", 16, null);
            Parameter remarksParam = new Parameter("p14", 12, null);
            Parameter defaultValueParam = new Parameter("p15", 12, null);
            Parameter dataParam = new Parameter("p16", 12, null);
            Parameter timeParam = new Parameter("p17", 93, TimeHelper.now());
            ParameterList batchParameters = new ParameterList(18);
            batchParameters.add(idParam);
            batchParameters.add(ordinalParam);
            batchParameters.add(catalogParam);
            batchParameters.add(schemaParam);
            batchParameters.add(procedureParam);
            batchParameters.add(nameParam);
            batchParameters.add(typeNameParam);
            batchParameters.add(modeParam);
            batchParameters.add(dataTypeParam);
            batchParameters.add(precisionParam);
            batchParameters.add(scaleParam);
            batchParameters.add(radixParam);
            batchParameters.add(nullableParam);
            batchParameters.add(returnValueParam);
            batchParameters.add(remarksParam);
            batchParameters.add(defaultValueParam);
            batchParameters.add(dataParam);
            batchParameters.add(timeParam);
            BatchConnection batch = (BatchConnection)connection;
            MetadataSerializer serializer = new MetadataSerializer();

            for(int i = 0; i < parameters.length; ++i) {
               SpParameterInfo parameter = parameters[i];
               // As in cacheProcedureParams, the id is the array position from 1, and the ordinal
               // comes from the parameter.
               idParam.setValue(Integer.valueOf(1 + i));
               ordinalParam.setValue(Integer.valueOf(parameter.getOrdinal()));
               catalogParam.setValue(parameter.getCatalogName());
               schemaParam.setValue(parameter.getSchemaName());
               procedureParam.setValue(parameter.getProcedureName());
               nameParam.setValue(parameter.getName());
               typeNameParam.setValue(parameter.getTypeName());
               modeParam.setValue(Integer.valueOf(parameter.getMode()));
               dataTypeParam.setValue(Integer.valueOf(parameter.getDataType()));
               precisionParam.setValue(Integer.valueOf(parameter.getPrecision()));
               scaleParam.setValue(Integer.valueOf(parameter.getScale()));
               radixParam.setValue(Integer.valueOf(parameter.getRadix()));
               nullableParam.setValue(Boolean.valueOf(parameter.isNullable()));
               returnValueParam.setValue(Boolean.valueOf(parameter.isReturnValue()));
               remarksParam.setValue(parameter.getRemarks());
               defaultValueParam.setValue(parameter.getDefaultValue());
               dataParam.setValue(serializer.serialize(parameter));
               batch.addBatch(null, insertSql, batchParameters);
            }

            try {
               batch.executeBatch();
            } finally {
               batch.clearBatch();
            }
         }
      }

   }

   /**
    * Deletes the FUNCTION/FUNCTIONPARAMETERS status for this function, or the ownerless one in
    * global scope, and then writes "E" only for an empty array.
    */
   private void insertFunctionParamStatus(CacheConnection connection, String catalog, String schema, String function, SpParameterInfo[] parameters) throws Exception {
      String catalogName = this.normalizeCatalog(catalog);
      String schemaName = this.normalizeSchema(schema);
      boolean global = MetadataScope.isGlobal(context, "FunctionParameters");
      CacheStatement statusStatement;
      if (global) {
         statusStatement = this.statusTable.deleteStatus(null, null, null, "FUNCTION", new String[]{"FUNCTIONPARAMETERS"});
      } else {
         statusStatement = this.statusTable.deleteStatus(catalogName, schemaName, function, "FUNCTION", new String[]{"FUNCTIONPARAMETERS"});
      }

      try {
         statusStatement.execute(connection);
      } finally {
         statusStatement.close();
      }

      // As in cacheProcedureParams, only an empty array writes a status ("E").
      statusStatement = null;
      if (parameters != null && parameters.length == 0) {
         if (global) {
            statusStatement = this.statusTable.insertStatus(null, null, null, "FUNCTION", "FUNCTIONPARAMETERS", "E");
         } else {
            statusStatement = this.statusTable.insertStatus(catalogName, schemaName, function, "FUNCTION", "FUNCTIONPARAMETERS", "E");
         }
      }

      if (statusStatement != null) {
         try {
            statusStatement.execute(connection);
         } finally {
            statusStatement.close();
         }
      }

   }
}
